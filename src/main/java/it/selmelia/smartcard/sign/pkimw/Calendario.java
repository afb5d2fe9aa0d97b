/*
 * Wraps one java.util.Date instant and builds it from day/month/year parts, epoch milliseconds or
 * a string parsed by an indexed pattern. It reads fields back, shifts the instant by days, seconds
 * or milliseconds, and formats it through the same index table. Every formatting and parsing path
 * looks up its pattern in the static formati array by a FORMATO_ constant, so those constants are
 * positions in that array. Day counts come in three forms: calendar days, calendar days with each
 * 29 February removed, and a 30-day-month, 360-day-year count. The leap-free count builds on
 * confrontaAAAAMMGG, isBisestile and differenzaData, and sommaGiorniSenzaAnnoBisestile uses it to
 * correct a plain day addition.
 */
package it.selmelia.smartcard.sign.pkimw;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Calendario {
    private String separatoreOre = ":";
    private String separatoreData = "/";
    public static final String SEPARATORE_ORE_DEFAULT = ":";
    public static final String SEPARATORE_DATA_DEFAULT = "/";
    public static final int FORMATO_GG_MM_AA = 0;
    public static final int FORMATO_GG_MM_AAAA = 1;
    public static final int FORMATO_GG = 2;
    public static final int FORMATO_MM = 3;
    public static final int FORMATO_AA = 4;
    public static final int FORMATO_AAAA = 5;
    public static final int FORMATO_MESE = 6;
    public static final int FORMATO_AAAA_MM_GG = 7;
    public static final int FORMATO_HH_MM = 8;
    public static final int FORMATO_HH_MM_SS = 9;
    public static final int FORMATO_AAAAMMGG = 10;
    public static final int FORMATO_G = 11;
    public static final int FORMATO_HHMMSS = 12;
    public static final int FORMATO_AAAA_MM_GG_HH_MM_SS = 13;
    public static final int FORMATO_AAAAMMGGHHMMSS = 14;
    /**
     * Indexed by the FORMATO_ constants and holding SimpleDateFormat patterns; index 6
     * (FORMATO_MESE) holds a numeric month that toString turns into a name.
     */
    public static String[] formati = getFormati();
    /**
     * Parallel to formati position by position, but only returned by getFormatoOracle and never
     * used for formatting or parsing in this class.
     */
    public static String[] formatiOracle = getFormatiOracle();
    /**
     * The wrapped instant read by every getter and formatter; it is null when the string
     * constructor fails to parse.
     */
    private Date d = null;
    /**
     * Italian month names with index 0 for January, used to map a 1-based month number to its
     * name.
     */
    public static String[] elencoMesi = getElencoMesi();

    public Calendario() {
        this.d = new Date();
    }

    public Calendario(int giorno, int mese, int anno) {
        // Calendar.getInstance starts from the current instant in the default time zone. set takes
        // a 0-based month and leaves milliseconds untouched, so the millisecond part of the
        // current moment stays in the result.
        Calendar calendar = Calendar.getInstance(Locale.ITALY);
        calendar.set(anno, mese-1, giorno, 0, 0, 0);
        d = calendar.getTime();
    }

    public Calendario(int giorno, int mese, int anno, int ore, int minuti) {
        Calendar calendar = Calendar.getInstance(Locale.ITALY);
        calendar.set(anno, mese-1, giorno, ore, minuti, 0);
        d = calendar.getTime();
    }

    public Calendario(int giorno, int mese, int anno, int ore, int minuti, int secondi) {
        Calendar calendar = Calendar.getInstance(Locale.ITALY);
        calendar.set(anno, mese-1, giorno, ore, minuti, secondi);
        d = calendar.getTime();
    }

    public Calendario(Date date) {
        // Keeps the given reference as it is; a null Date makes the later getters throw.
        d = date;
    }

    public Calendario(long date) {
        d = new Date(date);
    }

    /**
     * An index outside formati throws ArrayIndexOutOfBoundsException. parse with a ParsePosition
     * returns null instead of throwing when the text does not match, so d may end up null; text
     * after a successful match is ignored.
     */
    public Calendario(String stringa, int formato) {
        String pattern = "";
        pattern = formati[formato];
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.ITALIAN);
        ParsePosition pos = new ParsePosition(0);
        d = formatter.parse(stringa, pos);
    }

    public Date getDate() {
        return d;
    }

    public void setDate(Calendario calendario) {
        d = calendario.getDate();
    }

    /**
     * Both instants are floored to whole minutes and the absolute gap is taken; integer division
     * by 86 400 000 ms then keeps only complete days. Example: 10:00 on the 1st to 09:59 on the
     * 3rd is 47 h 59 min, which gives 1.
     */
    public long differenzaData(Calendario unCalendario) {
        long inizio = d.getTime();
        long step = 60000L;
        double fract = Math.floor((double) inizio / step);
        double ris = fract * (double) step;
        inizio = Math.round(ris);
        long fine = unCalendario.getDate().getTime();
        fract = Math.floor((double) fine / step);
        ris = fract * (double) step;
        fine = Math.round(ris);
        long diff = 0L;
        if (inizio < fine)
            diff = fine - inizio;
        else
            diff = inizio - fine;
        long giorni = diff / 86400000L;
        return giorni;
    }

    /**
     * Same minute flooring, but signed: the result is positive when the argument is later. Long
     * division truncates toward zero, so a gap of minus 36 hours gives -1, not -2.
     */
    public long diffDataRelativa(Calendario unCalendario) {
        long inizio = d.getTime();
        long step = 60000L;
        double fract = Math.floor((double) inizio / step);
        double ris = fract * (double) step;
        inizio = Math.round(ris);
        long fine = unCalendario.getDate().getTime();
        fract = Math.floor((double) fine / step);
        ris = fract * (double) step;
        fine = Math.round(ris);
        long diff = 0L;
        diff = fine - inizio;
        long giorni = diff / 86400000L;
        return giorni;
    }

    /**
     * Same computation as differenzaData: an unsigned count of whole 24-hour spans between the
     * minute-floored instants.
     */
    public long diffDataAssoluta(Calendario unCalendario) {
        long inizio = d.getTime();
        long step = 60000L;
        double fract = Math.floor((double) inizio / step);
        double ris = fract * (double) step;
        inizio = Math.round(ris);
        long fine = unCalendario.getDate().getTime();
        fract = Math.floor((double) fine / step);
        ris = fract * (double) step;
        fine = Math.round(ris);
        long diff = 0L;
        if (inizio < fine)
            diff = fine - inizio;
        else
            diff = inizio - fine;
        long giorni = diff / 86400000L;
        return giorni;
    }

    /**
     * Each field getter formats d with a one-field pattern in the default locale and time zone and
     * parses the digits back, so the value follows the JVM's local clock, not UTC.
     */
    public int getGiorno() {
        SimpleDateFormat formatter = new SimpleDateFormat("d", Locale.getDefault());
        int giorno = Integer.parseInt(formatter.format(d), 10);
        return giorno;
    }

    public int getMese() {
        SimpleDateFormat formatter = new SimpleDateFormat("M", Locale.getDefault());
        int mese = Integer.parseInt(formatter.format(d), 10);
        return mese;
    }

    /**
     * The month number 1–12 minus one indexes elencoMesi; for example, March gives 3 and then
     * "Marzo".
     */
    public String getMeseStringa() {
        SimpleDateFormat formatter = new SimpleDateFormat("M", Locale.getDefault());
        int mese = Integer.parseInt(formatter.format(d), 10);
        return elencoMesi[mese - 1];
    }

    public int getAnno() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy", Locale.getDefault());
        int anno = Integer.parseInt(formatter.format(d), 10);
        return anno;
    }

    public int getOre() {
        SimpleDateFormat formatter = new SimpleDateFormat("H", Locale.getDefault());
        int ore = Integer.parseInt(formatter.format(d), 10);
        return ore;
    }

    public int getMinuti() {
        SimpleDateFormat formatter = new SimpleDateFormat("m", Locale.getDefault());
        int minuti = Integer.parseInt(formatter.format(d), 10);
        return minuti;
    }

    public int getSecondi() {
        SimpleDateFormat formatter = new SimpleDateFormat("s", Locale.getDefault());
        int secondi = Integer.parseInt(formatter.format(d), 10);
        return secondi;
    }

    public int getMilliSecondi() {
        SimpleDateFormat formatter = new SimpleDateFormat("S", Locale.getDefault());
        int ms = Integer.parseInt(formatter.format(d), 10);
        return ms;
    }

    /**
     * Minutes since local midnight; for example, 14:30 gives 870.
     */
    public long getOreInMinuti() {
        long totale = getOre() * 60 + getMinuti();
        return totale;
    }

    /**
     * Seconds since local midnight; for example, 01:02:03 gives 3723.
     */
    public long getOreInSecondi() {
        long totale = getOre() * 3600 + getMinuti() * 60 + getSecondi();
        return totale;
    }

    /**
     * Splitting into whole days and a remainder and then rebuilding equals adding giorni × 86 400
     * 000 ms, since quotient × divisor + remainder restores the value. The local clock time
     * therefore moves by an hour across a daylight-saving change. A negative giorni moves
     * backwards.
     */
    public Calendario sommaGiorni(long giorni) {
        long totale = d.getTime();
        long gg = totale / 86400000L;
        long resto = totale % 86400000L;
        gg += giorni;
        gg *= 86400000L;
        gg += resto;
        Calendario c = new Calendario(gg);
        return c;
    }

    /**
     * Adds plain calendar days, then measures the span with 29 February excluded and moves the
     * result by the shortfall. Example: 1 Feb 2024 plus 30 lands on 2 Mar; the leap-free count of
     * that span is 29, so one more day is added, giving 3 Mar. The correction is applied once and
     * not measured again.
     */
    public Calendario sommaGiorniSenzaAnnoBisestile(long giorni) throws Exception {
        Calendario c = sommaGiorni(giorni);
        long totaleGiorni = 0L;
        // A positive comparison means the shifted day is later. Otherwise the span is measured
        // from the shifted day forward and negated.
        if (c.confrontaAAAAMMGG(this) > 0) {
            totaleGiorni = calcoloDiffDateAnnoSolareSenzaBisestile(this, c);
        } else {
            totaleGiorni = -calcoloDiffDateAnnoSolareSenzaBisestile(c, this);
        }
        if (totaleGiorni != giorni) {
            long diff = giorni - totaleGiorni;
            return c.sommaGiorni(diff);
        }
        return c;
    }

    /**
     * Plain millisecond addition, with no splitting.
     */
    public Calendario sommaMs(long ms) {
        long totale = d.getTime();
        totale += ms;
        Calendario c = new Calendario(totale);
        return c;
    }

    /**
     * Same quotient-and-remainder rebuild as sommaGiorni, using 1000 ms units; it equals adding
     * secondi × 1000 ms.
     */
    public Calendario sommaSecondi(long secondi) {
        long totale = d.getTime();
        long gg = totale / 1000L;
        long resto = totale % 1000L;
        gg += secondi;
        gg *= 1000L;
        gg += resto;
        Calendario c = new Calendario(gg);
        return c;
    }

    /**
     * An index at or past formati.length returns null, while a negative index throws. Formatting
     * uses the default locale, so the a marker in FORMATO_AAAA_MM_GG_HH_MM_SS follows that locale,
     * and hh is a 12-hour clock.
     */
    public String toString(int formato) {
        if (formato < formati.length) {
            String valore = "";
            String pattern = "";
            pattern = formati[formato];
            SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());
            // FORMATO_MESE formats as MM, such as "03", which parseInt reads as 3 and elencoMesi
            // turns into "Marzo".
            if (formato == FORMATO_MESE) {
                int i = Integer.parseInt(formatter.format(d), 10);
                valore = elencoMesi[i - 1];
            } else
                valore = formatter.format(d);
            return valore;
        }
        return null;
    }

    /**
     * Static twin of toString(int) that works on any given Date instead of d.
     */
    public static String toString(int formato, Date date) {
        if (formato < formati.length) {
            String valore = "";
            String pattern = "";
            pattern = formati[formato];
            SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());
            if (formato == FORMATO_MESE) {
                int i = Integer.parseInt(formatter.format(date), 10);
                valore = elencoMesi[i - 1];
            } else
                valore = formatter.format(date);
            return valore;
        }
        return null;
    }

    private static String[] getElencoMesi() {
        String elencoM[] = { "Gennaio", "Febbraio", "Marzo", "Aprile", "Maggio", "Giugno", "Luglio", "Agosto", "Settembre", "Ottobre",
                "Novembre", "Dicembre" };
        return elencoM;
    }

    private static String[] getFormati() {
        String formati[] = { "dd/MM/yy", "dd/MM/yyyy", "dd", "MM", "yy", "yyyy", "MM", "yyyy/MM/dd", "HH:mm", "HH:mm:ss",
                "yyyyMMdd", "d", "HHmmss", "yyyy/MM/dd a hh:mm:ss", "yyyyMMddHHmmss" };
        return formati;
    }

    private static String[] getFormatiOracle() {
        String formatiOracle[] = { "dd/MM/yy", "dd/MM/yyyy", "dd", "MM", "yy", "yyyy", "MM", "yyyy/MM/dd", "HH:mi", "HH:mi:ss",
                "yyyyMMdd", "dd", "HHmiss", "yyyy/MM/dd AM HH:mi:ss", "yyyyMMDDHH24MISS" };
        return formatiOracle;
    }

    /**
     * Delegates to Date.toString, which uses a fixed English layout in the default time zone; it
     * throws NullPointerException if d is null.
     */
    public String toString() {
        return d.toString();
    }

    public void setSeparatoreOre(String stringa) {
        separatoreOre = stringa;
    }

    public void setSeparatoreData(String stringa) {
        separatoreData = stringa;
    }

    /**
     * There is no bounds check, so an index outside formati throws.
     */
    public String getFormato(int f) {
        return formati[f];
    }

    public static String getFormatoOracle(int f) {
        return formatiOracle[f];
    }

    /**
     * Gregorian rule: 2024 and 2000 are leap years, 1900 is not.
     */
    public boolean isBisestile() {
        int year = getAnno();
        return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
    }

    /**
     * Comparing yyyyMMdd strings orders by calendar day and ignores the time, because fixed-width
     * digits sort like numbers for four-digit years. The result is the value of String.compareTo,
     * so callers test only its sign.
     */
    public int confrontaAAAAMMGG(Calendario inCalendario) {
        String sCorrente = toString(FORMATO_AAAAMMGG);
        String sInput = inCalendario.toString(FORMATO_AAAAMMGG);
        return sCorrente.compareTo(sInput);
    }

    /**
     * Rejects only a start day after the end day; the same day gives 0. It counts whole 24-hour
     * spans of local clock time between minute-floored instants (a daylight-saving change between
     * them is evened out), so different clock times on the two days can lower the count by one.
     */
    public static long calcoloDiffDateAnnoSolareConBisestile(Calendario dataInizio, Calendario dataFine) throws Exception {
        if (dataInizio.confrontaAAAAMMGG(dataFine) > 0) {
            throw new Exception("Calendario - calcoloDiffDateAnnoSolareConBisestile, Errore dataFine antecedente dataInizio");
        }
        long fine = dataFine.getDate().getTime();
        java.util.TimeZone tz = java.util.TimeZone.getDefault();
        return new Calendario(fine + tz.getOffset(fine) - tz.getOffset(dataInizio.getDate().getTime())).differenzaData(dataInizio);
    }

    public static long calcoloDiffDateAnnoSolareSenzaBisestile(Calendario dataInizio, Calendario dataFine) throws Exception {
        long lGiorniCalcolati = 0;
        if (dataInizio.confrontaAAAAMMGG(dataFine) > 0) {
            throw new Exception("Calendario - calcoloDiffDateAnnoSolareConBisestile, errore dataFine antecedente dataInizio");
        }
        // Days to subtract. The start year adds one when it is a leap year and the start falls in
        // January or February, because its 29 February is still ahead or is the start day itself.
        int numeroDiGiorni29FebbraioDaNonConteggiare = 0;
        // contare l'anno della data iniziale tenendo conto della data iniziale e dell'anno di
        // partenza
        // contare gli anni fra l'anno di partenza e quello di arrivo
        // contare l'anno della data finale tenendo conto della data finale e dell'anno di fine
        if (dataInizio.isBisestile() && dataInizio.getMese() < 3) {
            // contare l'anno di inizio primo mese dell'anno fino a febbraio incluso
            numeroDiGiorni29FebbraioDaNonConteggiare += 1;
        }
        // Each year strictly between the start and end years adds one if it is a leap year; the
        // year is tested by parsing "yyyy0101" with FORMATO_AAAAMMGG, so 2024 gives "20240101".
        for (int i = dataInizio.getAnno() + 1; i < dataFine.getAnno(); i++) {
            Calendario cTestBisestile = new Calendario(String.valueOf(i).concat("0101"), FORMATO_AAAAMMGG);
            if (cTestBisestile.isBisestile()) {
                numeroDiGiorni29FebbraioDaNonConteggiare += 1;
            }
        }
        // The end year adds one once its 29 February has been reached, meaning the end is after
        // February or exactly on 29 February.
        if (dataFine.isBisestile() && (dataFine.getMese() > 2 || (dataFine.getMese() == 2 && dataFine.getGiorno() == 29))) {
            // contare l'anno di fine dal mese successivo a febbraio fino all'ultimo mese dell'anno
            // o se ha fine il 29 febbraio
            numeroDiGiorni29FebbraioDaNonConteggiare += 1;
        }
        // When both days fall in the same leap year, the start and end rules can both fire, so the
        // count is recomputed: 1 if 29 February lies between start and end inclusive, else 0.
        // Example: 10 Jan to 28 Feb 2024 first counts 1 from the start rule, then resets to 0.
        if (dataInizio.getAnno() == dataFine.getAnno() && dataInizio.isBisestile()) {
            // verificare se il caso dell'anno unico
            String s29Febbraio = String.valueOf(dataInizio.getAnno()).concat("0229");
            Calendario c29FebbraioAnnoInCorso = new Calendario(s29Febbraio, FORMATO_AAAAMMGG);
            if (c29FebbraioAnnoInCorso.confrontaAAAAMMGG(dataInizio) >= 0 && dataFine.confrontaAAAAMMGG(c29FebbraioAnnoInCorso) >= 0) {
                numeroDiGiorni29FebbraioDaNonConteggiare = 1;
            } else {
                numeroDiGiorni29FebbraioDaNonConteggiare = 0;
            }
        }
        // A span that starts and ends on the same 29 February has no days, so the 1 set just above
        // is cleared.
        if (dataInizio.isBisestile() && dataInizio.getAnno() == dataFine.getAnno() && dataInizio.getMese() == 2
                && dataInizio.getGiorno() == 29 && dataFine.getMese() == 2 && dataFine.getGiorno() == 29
                && dataInizio.confrontaAAAAMMGG(dataFine) == 0) {
            // verificare se il caso dell'anno unico con la data sia inizio 29.2 che fine che
            // coincidono
            numeroDiGiorni29FebbraioDaNonConteggiare = 0;
        }
        // Example: 1 Dec 2023 to 1 Mar 2024 is 91 calendar days; the end rule adds 1, giving 90.
        lGiorniCalcolati = calcoloDiffDateAnnoSolareConBisestile(dataInizio, dataFine) - (long) numeroDiGiorni29FebbraioDaNonConteggiare;
        return lGiorniCalcolati;
    }

    /**
     * Counts 30/360 days: every month has 30 days and every year 360. The sum adds the whole years
     * strictly between the two years, the months after the start month, the months before the end
     * month, the days left in the start month and the days elapsed in the end month. For dates in
     * one year the year term is -360, which cancels the extra months. Example: 15 Jan to 15 Mar
     * 2023 gives -360 + 330 + 60 + 15 + 15 = 60.
     */
    public static long calcoloDiffDateAnnoCommerciale(Calendario dataInizio, Calendario dataFine) throws Exception {
        if (dataInizio.confrontaAAAAMMGG(dataFine) > 0) {
            throw new Exception("Calendario - calcoloDiffDateAnnoCommerciale, Errore dataFine antecedente dataInizio");
        }
        long lGiorniCalcolati = 0;
        long diff1 = 0;
        long giorniAnniInteri = 0;
        diff1 = dataFine.getAnno() - (dataInizio.getAnno() + 1);
        giorniAnniInteri = diff1 * 360;
        long mesiResidui = 0;
        long giorniMesiResidui = 0;
        mesiResidui = 12 - dataInizio.getMese();
        giorniMesiResidui = mesiResidui * 30;
        long mesiPassati = 0;
        long giorniMesiPassati = 0;
        mesiPassati = dataFine.getMese() - 1;
        giorniMesiPassati = mesiPassati * 30;
        // A start on the 31st or on the last day of February counts as day 30, which leaves 0 days
        // in that month. For example, 28 Feb 2023 to 31 Mar 2023 gives -360 + 300 + 60 + 0 + 30 =
        // 30.
        int giorniDaSottrarre = dataInizio.getGiorno();
        if (giorniDaSottrarre == 31) {
            giorniDaSottrarre = 30;
        } else if (dataInizio.getMese() == 2 && giorniDaSottrarre == 29 && dataInizio.isBisestile()) {
            giorniDaSottrarre = 30;
        } else if (dataInizio.getMese() == 2 && giorniDaSottrarre == 28 && !dataInizio.isBisestile()) {
            giorniDaSottrarre = 30;
        }
        // The end day gets the same mapping: the 31st or the last day of February becomes 30.
        int giorniDaSommare = dataFine.getGiorno();
        if (giorniDaSommare == 31) {
            giorniDaSommare = 30;
        } else if (dataFine.getMese() == 2 && giorniDaSommare == 29 && dataFine.isBisestile()) {
            giorniDaSommare = 30;
        } else if (dataFine.getMese() == 2 && giorniDaSommare == 28 && !dataFine.isBisestile()) {
            giorniDaSommare = 30;
        }
        long giorniResiduiInizio = 0;
        giorniResiduiInizio = 30 - giorniDaSottrarre;
        long giorniPassatiFine = 0;
        giorniPassatiFine = giorniDaSommare;
        lGiorniCalcolati = giorniPassatiFine + giorniResiduiInizio + giorniMesiPassati + giorniMesiResidui + giorniAnniInteri;
        return lGiorniCalcolati;
    }

    /**
     * Tries the pattern with English names first and, only on ParseException, again with Italian
     * names, so month or weekday names in either language are accepted. Both parsers are lenient
     * by default. Failure in both locales raises an Exception that carries the input string, and
     * each attempt logs to standard output.
     */
    public static Date parseStringToDate(String strDate, String format) throws Exception {
        Date parsedDate = null;
        try {
            DateFormat dateFormat = new SimpleDateFormat(format, java.util.Locale.ENGLISH);
            parsedDate = dateFormat.parse(strDate);
            System.out.println("parseStringToDate - Date created correctly (Locale.ENGLISH)");
        } catch (ParseException e) {
            try {
                DateFormat dateFormat = new SimpleDateFormat(format, java.util.Locale.ITALIAN);
                parsedDate = dateFormat.parse(strDate);
                System.out.println("parseStringToDate - Date created correctly (Locale.ITALIAN)");
            } catch (ParseException ex) {
                System.out.println("parseStringToDate - exception caught, details: " + ex.toString());
                throw new Exception("Cannot reconstruct Date from string " + strDate);
            }
        }
        if (parsedDate == null) {
            System.out.println("parseStringToDate - parsedDate is null, created Exception");
            throw new Exception("Cannot reconstruct Date from string " + strDate);
        }
        return parsedDate;
    }

    /**
     * Prints the current moment twice: first dd/MM/yyyy and HH:mm:ss joined by a space, then the
     * 12-hour pattern with its AM/PM marker.
     */
    public static void main(String[] args) {
        String data = toString(Calendario.FORMATO_GG_MM_AAAA, new Date()) + " " + toString(Calendario.FORMATO_HH_MM_SS, new Date());
        String data2 = toString(Calendario.FORMATO_AAAA_MM_GG_HH_MM_SS, new Date());
        System.out.println(data);
        System.out.println(data2);
    }
}
