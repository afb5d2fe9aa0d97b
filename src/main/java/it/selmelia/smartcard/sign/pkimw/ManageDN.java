/*
 * Brings a distinguished name into one fixed text form. It trims and upper-cases the input, and if
 * the result does not start with "C=" it reverses the comma-separated parts once and checks again.
 * It then cuts everything after the first "CN=" component; for example "cn=abc, o=org, c=it"
 * becomes "C=IT,O=ORG,CN=ABC". The class keeps no state, so one instance can be reused.
 */
package it.selmelia.smartcard.sign.pkimw;

import java.util.StringTokenizer;
import java.util.Vector;

public class ManageDN {
	private static final String MSG_ERR_DN_MALFORMED_NO_CN = "Distinguished Name is malformed, cannot find 'CN'";
	private static final String MSG_ERR_DN_MALFORMED = "Distinguished Name is malformed";
	private static final String MSG_ERR_DN_NULL = "DN is null or void";
	public ManageDN() {
	}
	
	/** permette di effettuare un controllo sul DN estratto dal riquadro relativo al certificato
	 *  firmatario  della CMS  e di decidere  se normalizzare o meno  il DN. Il formato
	 *  canonico di  DN prevede i  campi in questo  ordine: C=,(ST=),O=,(OU=),CN=,(EMAIL=).
	 *  Il metodo  cerca la sottostringa  che inizia con  C= e che  termina con CN= (anche
	 *  se questultimo  e l'ultima). Se il  primo acrattere non  e C= il DN  viene passato al
	 *  metodo <b>normalizeDN</b>  e di nuovo analizzato. Il risultato  puo essere o il dn originale
	 *  oppure un dn  normalizzato da  quanto estratto  dal metodo  normalizeDN. I  parametri sono
	 *  il DN estratto dalla firma CMS (il riquadro del certificato firmatario) e il
	 *  boolean <b>dnAlreadyNomalized</b> che se e' false provoca la chiamata al metodo
	 *  <b>normalizeDN</b>, mente se e' true  tale metodo non viene chiamato. */
	public String checkForVerifySign (String DN,boolean dnAlreadyNomalized)
	throws Exception {
		if (DN == null || DN.equals("")) {
			throw new  Exception(MSG_ERR_DN_NULL);
		}
		// Trimming before the startsWith test lets leading spaces through, and upper-casing lets
		// lower-case keys such as "c=" match; it also means the returned DN is always upper case.
		DN = DN.trim().toUpperCase();
		if (DN.startsWith("C=")){
			String dnRet = "";
			int idx1 = DN.indexOf("CN=");
			if (idx1 == -1) throw new Exception(MSG_ERR_DN_MALFORMED_NO_CN);
			// The cut is made at the first comma after "CN=", so "C=IT,O=ORG,CN=ABC,EMAIL=X"
			// returns "C=IT,O=ORG,CN=ABC"; with no comma after it, the whole string is kept.
			int idx2 = DN.indexOf(",",idx1);
			if (idx2 != -1) dnRet = DN.substring(0,idx2);
			else dnRet = DN;
			return dnRet.trim();
		} else {
			// The flag limits recursion to one level: the reversed string comes back with true, so
			// if it still does not start with "C=" the method throws instead of reversing again.
			if (dnAlreadyNomalized)throw new Exception(MSG_ERR_DN_MALFORMED);
			String dnInverted = normalizeDN(DN);
			if (dnInverted == null) throw new  Exception(MSG_ERR_DN_MALFORMED);
			return checkForVerifySign(dnInverted,true);
		}
	}
	
	/** Il parametro <b>DN</b> e il  dn parziale da normalizzare nel formato CN=,OU=,O=,ST=,C=. Se
	 *  la stringa  viene invertita  con successo  il metodo  restituisce il  dn nel
	 *  formato C=,ST=,O=,OU=,CN=  altrimenti ritorna  null. Lo StringTokenizer con delimitatore
	 *  virgola <b>E'</b> estremament  importante ai fini della validita  della ristringa invertita.
	 *  Se questa non parte con la stringa C= non e' valida e per noi non servira a nulla.
	 */
	private String normalizeDN (String DN) {
		Vector vecStr = new   Vector();
		// StringTokenizer skips empty pieces, so an input made only of commas gives no tokens and
		// null, which the caller turns into an exception.
		StringTokenizer st = new StringTokenizer(DN,",");
		if (st.countTokens() > 0) {
			while (st.hasMoreTokens()) {
				String tmp = st.nextToken();
				vecStr.add(tmp);
			}
			if (vecStr.size() > 0) {
				StringBuffer retSb = new StringBuffer();
				// Reading the tokens from last to first reverses their order, and trimming each
				// one drops the space that often follows a comma.
				for (int i=vecStr.size()-1; i>=0; i--) {
					retSb.append(vecStr.elementAt(i).toString().trim()).append(",");
				}
				if (retSb.toString().endsWith(",")) {
					retSb.replace(retSb.length() -1 ,retSb.length(),"");
				}
				return retSb.toString();
			}else {
				return null;
			}
		} else {
			return null;
		}
	}
}
