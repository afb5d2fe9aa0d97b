/*
 * Wraps one java.util.Date and offers several things around it: construction from numeric fields,
 * epoch milliseconds or patterned strings; field getters; day arithmetic; and formatting through a
 * shared table of SimpleDateFormat patterns indexed by the FORMATO_ constants. Every getter
 * formats the wrapped date with a short pattern and parses the digits back, so all fields follow
 * the default time zone. Day differences truncate both instants to the minute and divide by
 * 86,400,000 ms. The static calcoloDiff methods build on differenzaData and confrontaAAAAMMGG to
 * count actual days, days without 29 February, or 30/360 commercial days. The somma methods return
 * new instances and leave the receiver unchanged.
 */
package it.selmelia.smartcard.sign.pkimw.crl;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * La classe <code>Calendario</code> rappresenta il tipo di dato data calendario.<br>
 * ATTENZIONE: tutti i parametri giorno, mese, minuti, ore sono valori numerici assoluti (quindi marzo sarà 3). <br><br>
 * ATTENZIONE: i metodi getMeseStringa() e getMese() riportano lo stesso dato, ma il primo lo restituisce come stringa. <br><br>
 * Formati utilizzabili per toString(int):<br>
 * GG_MM_AA = 0 <br>
 * GG_MM_AAAA = 1 <br>
 * GG = 2 <br>
 * MM = 3 <br>
 * AA = 4 <br>
 * AAAA = 5 <br>
 * MESE = 6 <br>
 * AAAA_MM_GG = 7 <br>
 * HH_MM = 8 <br>
 * HH_MM_SS = 9 <br>
 * AAAAMMGG = 10 <br>
 */
public class Calendario {
	
	private String separatoreOre = ":";
	private String separatoreData = "/";
	public static final String SEPARATORE_ORE_DEFAULT = ":";
	public static final String SEPARATORE_DATA_DEFAULT = "/";
	/**
	 * Each FORMATO_ value is an index into formati and formatiOracle, so a new format needs a
	 * pattern appended to both tables at the same position.
	 */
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
	 * Static fields are initialised in declaration order by these helper calls; toString(int)
	 * bounds-checks its index only against this array's length.
	 */
	public static String[] formati = getFormati();
	/**
	 * Parallel table with the same indices, returned only by getFormatoOracle and not used for
	 * parsing or formatting in this class.
	 */
	public static String[] formatiOracle = getFormatiOracle();
	
	/**
	 * The wrapped instant; the getters, comparisons and arithmetic all dereference it, so they
	 * need it non-null.
	 */
	private Date d=null;
	/**
	 * Italian month names with index 0 for January; getMeseStringa and toString with FORMATO_MESE
	 * subtract one from the 1-based month.
	 */
	public static String[] elencoMesi = getElencoMesi();
	
	
	/**
	 * Crea un oggetto della classe <code>Calendario</code> che rappresenta la data corrente.
	 * I separatori assumono questi valori:<br>
	 * 
	 *  this.separatoreOre 	= SEPARATORE_ORE_DEFAULT;<br>
	 *  this.separatoreData = SEPARATORE_DATA_DEFAULT;<br>
	 */
	public Calendario() {
		super();
		// Captures the instant of construction, to the millisecond.
		this.d = new Date();
	}
	
	/**
	 * Crea un oggetto della classe <code>Calendario</code> che rappresenta il tipo di dato data calendario.
	 * @param giorno il giorno del mese.
	 * @param mese il mese.
	 * @param anno l'anno.
	 */
	public Calendario(int giorno, int mese, int anno) {
		super();
		Calendar calendar = Calendar.getInstance(Locale.ITALY);
		// Calendar months are zero-based, hence mese-1. The lenient Calendar rolls out-of-range
		// values over, so giorno 31 with mese 4 gives 1 May. set does not clear MILLISECOND, so
		// the result carries the millisecond value of the current time.
		calendar.set(anno,mese-1, giorno, 0, 0, 0);
		this.d = calendar.getTime();
	}
	
	/**
	 * Crea un oggetto della classe <code>Calendario</code> che rappresenta il tipo di dato data calendario.
	 * @param giorno il giorno del mese.
	 * @param mese il mese.
	 * @param anno l'anno.
	 * @param ore l'ora.
	 * @param minuti i minuti.
	 */
	public Calendario(int giorno, int mese, int anno, int ore, int minuti) {
		super();
		Calendar calendar = Calendar.getInstance(Locale.ITALY);
		// Same mapping as the three-argument constructor, with seconds fixed at 0; milliseconds
		// again come from the current time.
		calendar.set(anno,mese-1, giorno, ore, minuti ,0);
		this.d = calendar.getTime();
	}

	/**
	 * Crea un oggetto della classe <code>Calendario</code> che rappresenta il tipo di dato data calendario.
	 * @param giorno 	il giorno del mese.
	 * @param mese 		il mese.
	 * @param anno 		l'anno.
	 * @param ore 		l'ora (formato 24h)
	 * @param minuti 	i minuti.
	 * @param secondi 	il numero di secondi.
	 */
	public Calendario(int giorno, int mese, int anno, int ore, int minuti, int secondi) {
		super();
		Calendar calendar = Calendar.getInstance(Locale.ITALY);
		// ore is the 0–23 hour in the default time zone; Locale.ITALY affects only locale rules
		// such as the first day of the week, not the zone.
		calendar.set(anno,mese-1, giorno, ore, minuti, secondi);
		this.d = calendar.getTime();
	}

	
	
	
	
	/**
	 * Crea un oggetto del tipo <code>Calendario</code> che rappresenta il tipo di dato data calendario. 
	 * @param d 	la data da rappresentare sotto forma di Date. 
	 */
	public Calendario(Date d) {
		super();
		// The given Date object is stored as is, so later changes made to it through setTime show
		// up here.
		this.d = d;
	}
	
	/**
	 * Crea un oggetto della classe <code>Calendario</code> che rappresenta il tipo di dato data calendario.
	 * @param date 		la data espressa in millisecondi.
	 */
	public Calendario(long date) {
		super();
		this.d=new Date(date);
	}
	
	/**
	 * Crea un oggetto della classe <code>Calendario</code> che rappresenta il tipo di dato data calendario.
	 * @param data 					la data in formato stringa.
	 * @param formatoInputData 		il formato di input deve rispettare i canoni seguenti:<br>
	 * GG_MM_AA = 0 <br>
	 * GG_MM_AAAA = 1 <br>
	 * GG = 2 <br>
	 * MM = 3 <br>
	 * AA = 4 <br>
	 * AAAA = 5 <br>
	 * MESE = 6 <br>
	 * AAAA MM GG = 7 <br>
	 * HH:MM = 8 <br>
	 * HH:MM:SS = 9 <br>
	 * AAAAMMGG = 10 <br>
	 * AAAA/MM/GG a hh:mm:ss = 13 <br>
	 * AAAAMMGGHHmmss = 14 <br>
	 */
	public Calendario(String data, int formatoInputData) {
		super();
		String pattern = "";
		// formatoInputData indexes formati directly, so a value outside 0–14 throws
		// ArrayIndexOutOfBoundsException; index 6 parses exactly like index 3, as a numeric month.
		pattern = formati[formatoInputData];
		SimpleDateFormat formatter = new SimpleDateFormat(pattern,Locale.ITALIAN);
		ParsePosition pos = new ParsePosition(0);
		// The ParsePosition overload returns null instead of throwing when nothing matches,
		// leaving d null. Characters after a successful match are ignored, so "20240101xyz" with
		// FORMATO_AAAAMMGG still yields 1 January 2024.
		d = formatter.parse(data, pos);
	}
	
	/**
	 * Restituisce la data del calendario.
	 * @return la data del calendario rappresentata sotto forma di Date.
	 */	
	public Date getDate() {
		// Returns the stored Date itself, so a caller that mutates it changes this Calendario.
		return this.d;
	}
	
	/**
	 * Setta la data del calendario 
	 * @param c 	il calendario da cui recuperare la data.
	 */	
	public void setDate(Calendario c) {
		// Shares the other instance's Date object rather than copying it.
		this.d = c.getDate();
	}
	
	
	/**
	 * Restituisce la differenza in giorni tra la data rappresentata dal Calendario <code>this</code> e dal Calendario passato in input <code>unCalendario</code>. 
	 * La differenza è sempre un valore non negativo, indipendentemente da quale delle due date sia successiva.   
	 * @param unCalendario 	il calendario rispetto al quale effettuare la differenza.
	 * @return il numero di giorni di differenza tra le due date.
	 */
	public long differenzaData(Calendario unCalendario) {
		// Both instants are floored to a whole minute. The absolute difference is then divided by
		// 86,400,000 with truncation, so only complete 24-hour spans count. For example, from
		// 10:00 on day 1 to 09:59:30 on day 3 is 47h59m, which gives 1.
		long inizio = this.d.getTime();
		
		// entrambe le date vengono troncate al minuto
		
		long step = 60 * 1000;
		// Flooring the quotient moves instants before 1970 back to the start of their minute as
		// well: 90,500 ms becomes 60,000, and -30,000 becomes -60,000.
		double fract = Math.floor((double)inizio / (double)step);
		double ris = fract * step;
		inizio = Math.round(ris);
		
		
		long fine   = unCalendario.getDate().getTime();
		fract = Math.floor((double)fine / (double)step);
		ris = fract * step;
		fine = Math.round(ris);
		long diff = 0;
		if (inizio < fine){
			diff = fine - inizio;
		}else{
			diff = inizio- fine;	
		}
		// Days are fixed 24-hour spans, so in a zone with daylight saving a midnight-to-midnight
		// span across the spring change lasts 23 hours and yields 0.
		long giorni = (diff/86400000);
		return giorni;
	}
	
	/**
	 * Restituisce la differenza tra la data rappresentata dal Calendario <code>this</code> e dal Calendario passato in input <code>unCalendario</code>. 
	 * Se la data in input è successiva alla data nel calendario this viene restituito un <code>long</code> maggiore di zero,
	 * altrimenti viene restituito un <code>long</code> minore o uguale a zero.    
	 * @param unCalendario il calendario rispetto al quale effettuare la differenza.
	 * @return il numero di giorni di differenza tra le due date.
	 */  
	public long diffDataRelativa (Calendario unCalendario) {
		// Uses the same minute truncation as differenzaData but keeps the sign: the result is
		// positive when unCalendario is later.
		long inizio = this.d.getTime();
		
		// entrambe le date vengono troncate al minuto
		
		long step = 60 * 1000;
		double fract = Math.floor((double)inizio / (double)step);
		double ris = fract * step;
		inizio = Math.round(ris);
		
		
		long fine   = unCalendario.getDate().getTime();
		fract = Math.floor((double)fine / (double)step);
		ris = fract * step;
		fine = Math.round(ris);
		long diff = 0;
		diff = fine - inizio;
		// Long division truncates toward zero, so a span of -36 hours gives -1, not -2, and any
		// span shorter than a day in either direction gives 0.
		long giorni = (diff/86400000);
		return giorni;
	}
	
	
	
	/**
	 * Restituisce la differenza in giorni tra la data rappresentata da <code>this</code> e <code>unCalendario</code>.
	 * È una quantità di tipo assoluto, cioè sempre non negativa.  
	 * @param unCalendario 		il calendario rispetto al quale effettuare la differenza.
	 * @return il numero di giorni solari di differenza tra le due date.
	 */  
	public long diffDataAssoluta(Calendario unCalendario) {
		// Reaches the same result as differenzaData by the same steps.
		long inizio = this.d.getTime();
		
		// entrambe le date vengono troncate al minuto
		long step = 60 * 1000;
		double fract = Math.floor((double)inizio / (double)step);
		double ris = fract * step;
		inizio = Math.round(ris);
		
		long fine   = unCalendario.getDate().getTime();
		fract = Math.floor((double)fine / (double)step);
		ris = fract * step;
		fine = Math.round(ris);
		long diff = 0;
		if (inizio < fine){
			diff = fine - inizio;
		}else{
			diff = inizio- fine;	
		}
		long giorni = (diff/86400000);
		return giorni;
	}
	
	
	/**
	 * Restituisce il giorno del mese corrente.
	 * 
	 * @return il giorno del mese.
	 */
	public int getGiorno() {
		// Formats d with pattern "d" in the default time zone and parses the unpadded digits back
		// in base 10, giving 1–31.
		SimpleDateFormat formatter = new SimpleDateFormat("d", Locale.getDefault());
		int giorno = Integer.parseInt(formatter.format(d),10);
		return giorno;
	}
	
	
	
	/**
	 * Restituisce il mese numerico corrente, ad esempio per Luglio vale 7.
	 * @return il mese.
	 */
	public int getMese() {
		// Pattern "M" gives 1–12, so July yields 7.
		SimpleDateFormat formatter = new SimpleDateFormat("M", Locale.getDefault());
		int mese = Integer.parseInt(formatter.format(d), 10);
		return 	mese;
	}
	
	
	
	/**
	 * Restituisce il mese corrente sottoforma di stringa, ad esempio per Luglio in italiano restituisce la stringa "Luglio".
	 * @return il mese in stringa formato.
	 */
	public String getMeseStringa() {
		SimpleDateFormat formatter = new SimpleDateFormat("M", Locale.getDefault());
		int mese = Integer.parseInt(formatter.format(d), 10);
		// Names come from elencoMesi, so the result is Italian whatever the default locale.
		return 	elencoMesi[mese - 1];
	}
	
	
	/**
	 * Restituisce l'anno su 4 cifre corrente.
	 * @return l'anno.
	 */
	public int getAnno() {
		// "yyyy" pads to at least four digits before parsing, so year 999 still parses as 999.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy", Locale.getDefault());
		int anno = Integer.parseInt(formatter.format(d), 10);
		return 	anno;
	}
	
	
	/**
	 * Restituisce il numero di ore corrente.
	 * @return le ore.
	 */
	public int getOre() {
		// "H" is the 0–23 hour, not the 12-hour clock.
		SimpleDateFormat formatter = new SimpleDateFormat("H", Locale.getDefault());
		int ore = Integer.parseInt(formatter.format(d), 10);
		return 	ore;
	}
	
	/**
	 * Restituisce i minuti correnti.
	 * @return i minuti.
	 */
	public int getMinuti() {
		SimpleDateFormat formatter = new SimpleDateFormat("m", Locale.getDefault());
		int minuti = Integer.parseInt(formatter.format(d), 10);
		return 	minuti;
	}
	
	
	/**
	 * Restituisce i secondi correnti.
	 * @return i secondi.
	 */
	public int getSecondi() {
		SimpleDateFormat formatter = new SimpleDateFormat("s", Locale.getDefault());
		int secondi = Integer.parseInt(formatter.format(d), 10);
		return 	secondi;
	}
	
	
	/**
	 * Restituisce i millisecondi (ms) correnti.
	 * @return i millisecondi.
	 */
	public int getMilliSecondi() {
		// "S" yields the millisecond field, 0–999.
		SimpleDateFormat formatter = new SimpleDateFormat("S", Locale.getDefault());
		int ms = Integer.parseInt(formatter.format(d), 10);
		return 	ms;
	}
	
	/**
	 * Minutes since midnight by wall clock: 14:35 gives 14*60+35 = 875.
	 */
	public long getOreInMinuti() {
		long totale = getOre()*60L+getMinuti();
		return totale;
	}
	
	/**
	 * Seconds since midnight: 14:35:20 gives 50,400 + 2,100 + 20 = 52,520.
	 */
	public long getOreInSecondi() {
		long totale = getOre()*3600L+getMinuti()*60L+getSecondi();
		return totale;
	}
	
	
	
	/**
	 * Somma un numero di giorni alla data, considerando ogni giorno di 24 ore.
	 * Per non conteggiare i 29 febbraio degli anni bisestili utilizzare sommaGiorniSenzaAnnoBisestile(long).
	 * @param giorni 	il numero di giorni da sommare.
	 * @return la data modificata, rispetto a this (il Calendario originario rimane invariato).
	 */
	public Calendario sommaGiorni(long giorni) {
		// Splits epoch milliseconds into whole days and a remainder, shifts the day count and
		// reassembles them. Since gg*86400000+resto equals totale, the result is totale +
		// giorni*86,400,000. For example, 129,600,000 ms (1.5 days) plus 2 days gives 302,400,000.
		// The wall-clock hour can move by one across a daylight-saving change.
		long totale  = this.d.getTime();
		long gg      = totale/86400000;
		long resto   = totale%86400000;
		gg           = gg+giorni;
		gg           = gg*86400000;
		gg           = gg+resto;
		Calendario c = new Calendario(gg);
		return c;
	}
	
	
	/**
	 * Metodo per il calcolo del calendario sommando un numero di giorni senza conteggiare i 29 febbraio.
	 * @param giorni numero di giorni da sommare.
	 * @return Calendario con data calcolata.
	 */
	public Calendario sommaGiorniSenzaAnnoBisestile(long giorni) throws Exception{
		// Adds plain 24-hour days first, counts that span with 29 February excluded, and adds any
		// shortfall in one further step. For example, from 1 February 2024 with giorni 30, plain
		// addition reaches 2 March; the count without leap days is 29, so one more day gives 3
		// March.
		Calendario c = sommaGiorni(giorni);
		long totaleGiorni = 0;
		//bisogna verificare se il Calendario calcolato è dopo questo
		if (c.confrontaAAAAMMGG(this) > 0){
			totaleGiorni = Calendario.calcoloDiffDateAnnoSolareSenzaBisestile(this, c);
		}else{
			totaleGiorni = - Calendario.calcoloDiffDateAnnoSolareSenzaBisestile(c, this);			
		}
		if (totaleGiorni != giorni){
			long diff = giorni - totaleGiorni;
			return c.sommaGiorni(diff);
		}
				
		return c;
	}
	
	
	/**
	 * Somma i milli-secondi alla data.
	 * @param ms 	i millisecondi da sommare.
	 * @return la data modificata.
	 */
	public Calendario sommaMs(long ms) { 
		// A negative ms moves the date back; the receiver is not modified.
		long totale=this.d.getTime()+ms;
		Calendario c=new Calendario(totale);
		return c;
	}
	
	
	/**
	 * Somma i secondi alla data.
	 * @param secondi 	i secondi da sommare.
	 * @return la data modificata.
	 */
	public Calendario sommaSecondi(long secondi) { 
		// secondi*1000 is computed in long arithmetic, so it does not wrap at the int range.
		long totale=this.d.getTime()+secondi*1000;
		Calendario c=new Calendario(totale);
		return c;
	}
	
	
	
	/**
	 * Restituisce la stringa corrispondente alla data, nel formato opportuno. 
	 * @param formato 		una delle costanti FORMATO in questa classe.
	 * @return la stringa corrispondente alla data.
	 */
	public String toString(int formato){
		// Indices from 0 to formati.length-1 are formatted and larger ones return null, while a
		// negative index throws ArrayIndexOutOfBoundsException.
		if (formato < formati.length) {
			String valore = "";
			String pattern = "";
			pattern = formati[formato];
			SimpleDateFormat formatter = new SimpleDateFormat(pattern,Locale.getDefault());
			// FORMATO_MESE formats the numeric month and maps it to its Italian name: "07" parses
			// to 7 and yields "Luglio".
			if (formato == FORMATO_MESE){
				int i=Integer.parseInt(formatter.format(d), 10);
				valore = elencoMesi[i-1];
			}
			else{
				valore = formatter.format(d);
			}
			return valore;
		}else{
			return null;
		}
	}
	
	
	
	/**
	 * Restituisce la stringa corrispondente alla data inserita, nel formato opportuno.
	 * @param formato 	rappresenta il formato della data.
	 * @param date 		la data cui ricavare la stringa corrispondente.
	 */
	public static String toString(int formato,Date date){
		// Static counterpart of toString(int) that formats any given Date with the same index
		// rules.
		if (formato < formati.length) {
			String valore = "";
			String pattern = "";
			pattern = formati[formato];
			SimpleDateFormat formatter = new SimpleDateFormat(pattern,Locale.getDefault());
			if (formato == FORMATO_MESE){
				int i=Integer.parseInt(formatter.format(date), 10);
				valore = elencoMesi[i-1];
			}
			else{
				valore = formatter.format(date);
			}
			return valore;
		}else{
			return null;
		}
	}
	
	
	
	private static String[] getElencoMesi() {
		String[] elencoM={"Gennaio","Febbraio","Marzo","Aprile","Maggio","Giugno","Luglio","Agosto","Settembre","Ottobre","Novembre","Dicembre"};
		return elencoM;
	}
	
	private static String[] getFormati() {
		// The order must match the FORMATO_ constants. Pattern 13 pairs the 12-hour "hh" with the
		// "a" marker, whose text depends on the formatter's locale: the string constructor uses
		// Italian, while toString uses the default locale.
		String[] formati = { "dd/MM/yy",					//0
		                     "dd/MM/yyyy",					//1
							 "dd",							//2
							 "MM",							//3
							 "yy",							//4
							 "yyyy",						//5
							 "MM",							//6
							 "yyyy/MM/dd",					//7
							 "HH:mm",						//8
							 "HH:mm:ss",					//9
							 "yyyyMMdd",  					//10
							 "d",                          	//11
							 "HHmmss",						//12
							 "yyyy/MM/dd a hh:mm:ss",		//13
							 "yyyyMMddHHmmss"				//14
		                    };
		return formati;
	}
	
	
	private static String[] getFormatiOracle() {
		// Kept in the same index order as formati; these strings are only handed back to callers.
		String[] formatiOracle = { "dd/MM/yy",				//0
				                   "dd/MM/yyyy",			//1
								   "dd",					//2
								   "MM",					//3
								   "yy",					//4
								   "yyyy",					//5
								   "MM",					//6
								   "yyyy/MM/dd",			//7
								   "HH:mi",					//8
								   "HH:mi:ss",				//9
								   "yyyyMMdd",   			//10
								   "dd",					//11
								   "HHmiss",				//12
								   "yyyy/MM/dd AM HH:mi:ss",//13
								   "yyyyMMDDHH24MISS"		//14
			                     };
		return formatiOracle;
	}
	
	
	/** 
	 * Restituisce la rappresentazione in testo della data.
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString(){
		// Delegates to Date.toString, whose fixed English form uses the default time zone.
		return this.d.toString();
	}
	
	/**
	 * Setta il separatore tra le ore il default è ":"
	 * @param stringa la stringa da utilizzare come separatore, ad esempio ":"
	 */
	public void setSeparatoreOre(String stringa){
		this.separatoreOre=stringa;
	}
	
	/**
	 * Setta il separatore tra le date, il default è "/"
	 * @param stringa la stringa da utilizzare come separatore, ad esempio "/"
	 */
	public void setSeparatoreData(String stringa){
		this.separatoreData=stringa;
	}
	
	
	/**
	 * Restituisce la stringa formato come specificato nei parametri in input
	 * @param f    Corrisponde al numero indice di uno dei formati presenti 
	 * nell'array formati, ad esempio FORMATO_GG_MM_AAAA corrisponde al pattern dd/MM/yyyy.
	 * @return  la stringa formato
	 */
	public String getFormato(int f){
		// Reads the same table as toString(int); an f outside 0–14 throws
		// ArrayIndexOutOfBoundsException.
		return formati[f];
	}
	
	/**
	 * Restituisce la stringa formato per oracle come specificato nei parametri in input
	 * @param f    Corrisponde al numero indice di uno dei formatiOracle presenti 
	 * nell'array formatiOracle. 
	 * @return  la stringa formato oracle
	 */
	public static String getFormatoOracle(int f){
		return formatiOracle[f];
	}
	
	/**
	 * Indica se l'anno della data è bisestile.
	 * @return true se l'anno è bisestile
	 */
	public boolean isBisestile() {
		int year = this.getAnno();
		// Gregorian rule: 2024 and 2000 are leap years, 1900 is not.
		return ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0);
	}
	
	
	/**
	 * Metodo per il confronto tra due date nel formato YYYYMMDD
	 * @param	inCalendario il calendario da confrontare
	 * @return il risultato del confronto tra le stringhe
	 */
	public int confrontaAAAAMMGG(Calendario inCalendario) {
		// Comparing yyyyMMdd strings orders days chronologically for four-digit years and ignores
		// the time of day. Only the sign matters: "20240229" against "20240301" is negative.
		String sCorrente = this.toString(FORMATO_AAAAMMGG);
		String sInput = inCalendario.toString(FORMATO_AAAAMMGG);

		return sCorrente.compareTo(sInput);
		
	}
	
	
	
	public static long calcoloDiffDateAnnoSolareConBisestile(Calendario dataInizio, Calendario dataFine) throws Exception {
		// Only the calendar day is checked, so equal days at different times pass and the result
		// is then 0.
		if (dataInizio.confrontaAAAAMMGG(dataFine) > 0) {
			throw new Exception("Calendario - calcoloDiffDateAnnoSolareConBisestile, Errore dataFine antecedente dataInizio");		
		}
		
		// differenzaData is symmetric, so swapping the arguments does not change the count. The end
		// is moved by the change of zone offset, so a daylight-saving change costs no day.
		long fine = dataFine.getDate().getTime();
		java.util.TimeZone tz = java.util.TimeZone.getDefault();
		return new Calendario(fine + tz.getOffset(fine) - tz.getOffset(dataInizio.getDate().getTime())).differenzaData(dataInizio);
	}
	
	/**
	 * Counts whole days as calcoloDiffDateAnnoSolareConBisestile does, then subtracts one for each
	 * 29 February taken to lie in the span. That means one for a leap start year when the start is
	 * before March, one per leap year strictly between, and one for a leap end year when the end
	 * is on or after 29 February. For example, 1 December 2023 to 10 January 2025 is 406 days;
	 * 2024 is counted in the loop, giving 405.
	 */
	public static long calcoloDiffDateAnnoSolareSenzaBisestile(Calendario dataInizio, Calendario dataFine) throws Exception{
		long lGiorniCalcolati = 0;
		
		if (dataInizio.confrontaAAAAMMGG(dataFine) > 0) {
			throw new Exception("Calendario - calcoloDiffDateAnnoSolareConBisestile, errore dataFine antecedente dataInizio");		
		}

		/*
		 * per un conteggio effettivo
		 *  1) solo in Bisestile deve considerare il 29 febbraio 
		 */
		int numeroDiGiorni29FebbraioDaNonConteggiare = 0;
		
		/*
		 * 1) Se dataInizio è antecedente a marzo dell'anno bisestile conteggiare +1 numeroDiGiorni29Febbraio
		 */
		if (dataInizio.isBisestile() && dataInizio.getMese() < 3) {
			numeroDiGiorni29FebbraioDaNonConteggiare++;
		}
		/* 
		 * 2) loop conteggiare tutti i 29 febbraio degli anni successivi a dataInizio fino all'anno di dataFine escluso
		 */
		for(int i = dataInizio.getAnno() + 1; i < dataFine.getAnno(); i++){
			//le date le prendiamo tutte di gennaio per creare la data al 1 gennaio di ciascun anno
			Calendario cTestBisestile = new Calendario(String.valueOf(i).concat("0101"), Calendario.FORMATO_AAAAMMGG);
			// Each year strictly between the start and end years is tested through a 1 January
			// instance built by the string constructor; for 2023 to 2025 only 2024 is tested.
			if (cTestBisestile.isBisestile()) {
				numeroDiGiorni29FebbraioDaNonConteggiare++;
			}
		}
		/*
		 * 3) Se dataFine è uguale o successiva al 29 febbraio dell'anno bisestile conteggiare +1 numeroDiGiorni29Febbraio
		 */
		if (dataFine.isBisestile() && 
			(dataFine.getMese() > 2 || 
			(dataFine.getMese() == 2 && dataFine.getGiorno() == 29))
		) {
			numeroDiGiorni29FebbraioDaNonConteggiare++;
		}
		
		
		/*
		 * Se data inizio e data fine sono nello stesso anno bisestile
		 * si conteggia il 29 febbraio solo se è compreso fra le due date
		 */
		if (
			dataInizio.getAnno() == dataFine.getAnno()
			&& dataInizio.isBisestile()
		 ) {
			// When both dates fall in the same leap year, this replaces the counts above: 29
			// February is subtracted only if it lies on or between the two days. For example, 10
			// January to 5 March 2024 gives 55 − 1 = 54.
			String s29Febbraio = String.valueOf(dataInizio.getAnno()).concat("0229");
			Calendario c29FebbraioAnnoInCorso = new Calendario(s29Febbraio, Calendario.FORMATO_AAAAMMGG);
			if (c29FebbraioAnnoInCorso.confrontaAAAAMMGG(dataInizio) >= 0
				&& dataFine.confrontaAAAAMMGG(c29FebbraioAnnoInCorso) >= 0
			){
				numeroDiGiorni29FebbraioDaNonConteggiare = 1;
			}else{
				numeroDiGiorni29FebbraioDaNonConteggiare = 0;
			}
		}
		
		
		/*
		 * se dataInizio e dataFine sono entrambe il 29 Febbraio di ANNO Bisestile non si toglie alcuna giornata
		 */
		if (
			dataInizio.isBisestile() 
			&& dataInizio.getAnno() == dataFine.getAnno()
			&& dataInizio.getMese() == 2
			&& dataInizio.getGiorno() == 29
			&& dataFine.getMese() == 2
			&& dataFine.getGiorno() == 29
			&& dataInizio.confrontaAAAAMMGG(dataFine) == 0
		 ) {
			// Without this override the same-year block would subtract 1 when both ends are 29
			// February, turning the zero-day span into -1.
			numeroDiGiorni29FebbraioDaNonConteggiare = 0;
		}

		
		lGiorniCalcolati = calcoloDiffDateAnnoSolareConBisestile(dataInizio, dataFine) - numeroDiGiorni29FebbraioDaNonConteggiare;

		return lGiorniCalcolati;			
	}
	
	
	/**
	 * Counts days on a 30/360 basis, where every month has 30 days and every full year 360. The
	 * total is built from the rest of the start month, the remaining months of the start year, the
	 * whole years between, the elapsed months of the end year and the end day.
	 */
	public static long calcoloDiffDateAnnoCommerciale(Calendario dataInizio, Calendario dataFine) throws Exception{
		long lGiorniCalcolati = 0;
		
		if (dataInizio.confrontaAAAAMMGG(dataFine) > 0) {
			throw new Exception("Calendario - calcoloDiffDateAnnoCommerciale, Errore dataFine antecedente dataInizio");		
		}
		
		//calcolo giorni per ogni intero anno
		long diff1			= 0,
			  giorniAnniInteri	= 0;
		// When both dates are in the same year diff1 is -1, and the -360 cancels the full year
		// covered by the two month terms. For example, 10 March to 20 May 2024 gives 20 + 20 + 120
		// + 270 − 360 = 70.
		diff1 = dataFine.getAnno() - (dataInizio.getAnno() + 1);
		giorniAnniInteri 	 = diff1 * 360;
		//calcolo mesi residui
		long mesiResidui 	 = 0,
			 giorniMesiResidui = 0;
		// Months after the start month up to the year end, at 30 days each.
		mesiResidui 		 = 12 - dataInizio.getMese();
		giorniMesiResidui 	 = mesiResidui * 30;

		//calcolo mesi passati
		long mesiPassati 	 = 0,
			 giorniMesiPassati = 0;
		// Months before the end month within its own year.
		mesiPassati 		 = dataFine.getMese() - 1;
		giorniMesiPassati 	 = mesiPassati * 30;

		//calcolare i giorni residui da data inizio
		int giorniDaSottrarre = dataInizio.getGiorno(); 
		// A 31st, or the last day of February, is treated as the 30th, so the start month
		// contributes 30 minus the day; 31 January contributes 0.
		if (giorniDaSottrarre == 31){
			giorniDaSottrarre = 30;
		}else if (dataInizio.getMese() == 2 && giorniDaSottrarre == 29 && dataInizio.isBisestile()){
			giorniDaSottrarre = 30;
		}else if (dataInizio.getMese() == 2 && giorniDaSottrarre == 28 && !dataInizio.isBisestile()){
			giorniDaSottrarre = 30;
		}

		//calcolare quanti giorni sono passati da data fine
		int giorniDaSommare = dataFine.getGiorno(); 
		// A 31st, or the last day of February, at the end date is likewise counted as 30.
		if (giorniDaSommare == 31){
			giorniDaSommare = 30;
		}else if (dataFine.getMese() == 2 && giorniDaSommare == 29 && dataFine.isBisestile()){
			giorniDaSommare = 30;
		}else if (dataFine.getMese() == 2 && giorniDaSommare == 28 && !dataFine.isBisestile()){
			giorniDaSommare = 30;
		}
		
		//calcolare quanti giorni mancano al giorno 30
		long giorniResiduiInizio = 0;
		giorniResiduiInizio = 30 - giorniDaSottrarre;
		
		//calcolare quanti giorni sono gia passati del nuovo mese
		long giorniPassatiFine = 0;
		giorniPassatiFine = giorniDaSommare;
		
		//somma di tutti i conteggi in giorni
		lGiorniCalcolati = giorniPassatiFine + 
						   giorniResiduiInizio + 
						   giorniMesiPassati + 
						   giorniMesiResidui + 
						   giorniAnniInteri;

		return lGiorniCalcolati;			
	}
	
	
	
	public static void main(String args[]){
		// Prints the current moment twice: once as two formats joined by a space, and once through
		// the combined date-time pattern.
		String data =  Calendario.toString(FORMATO_GG_MM_AAAA, new Date()) + " " + Calendario.toString(FORMATO_HH_MM_SS, new Date());
		String data2 =  Calendario.toString(FORMATO_AAAA_MM_GG_HH_MM_SS, new Date());
		System.out.println(data);
		System.out.println(data2);
	}

}
