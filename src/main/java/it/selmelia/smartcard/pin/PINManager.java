/*
 * Changes or unblocks the card PIN through the shared PKCS#11 module. change_unblock takes the
 * token in the first slot with a card present and opens a read-write session. When the token
 * requires login, it logs in as user for a change or as security officer for an unblock, then
 * calls setPIN or initPIN. Results come back as a PINCommandResponse with code 0 or -1 and a
 * message, and any open session is logged out and closed on the way out.
 */
package it.selmelia.smartcard.pin;

import iaik.pkcs.pkcs11.Module;
import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.Slot;
import iaik.pkcs.pkcs11.Token;
import iaik.pkcs.pkcs11.TokenInfo;

import it.selmelia.smartcard.CRSManagerLogger;
import it.selmelia.smartcard.ErrorMapper;
import it.selmelia.smartcard.LoadP11ModuleException;
import it.selmelia.smartcard.P11Module;

/**
 * Cambio e sblocco del PIN della carta tramite il modulo PKCS#11.
 */
public class PINManager
{

	/**
	 * oldpin_puk holds the current PIN when isChangeCmd is true and the PUK otherwise; newpin is
	 * the value to set in both cases.
	 */
	public PINCommandResponse change_unblock(String oldpin_puk, String newpin, boolean isChangeCmd)
		throws LoadP11ModuleException, Throwable
	{

		PINCommandResponse resp = new PINCommandResponse();
		Session session = null;
		// Set only after a successful login, so the finally block logs out only sessions that
		// actually logged in.
		boolean logged = false;

		// carico il modulo PKCS#11
		Module pkcs11Module = null;
		// A module load failure returns at once with code -1, before any session exists.
		try { pkcs11Module =  P11Module.getInstance(); }
		catch (LoadP11ModuleException load){
			resp.setMessage(LoadP11ModuleException.getDefaultMessage() + ": " + load.getErrMessage());
			resp.setRetCode(-1);
			return resp;
		}

		try
		{
			// Get the list of available token slots.
			Slot[] slotsWithToken = null;
			Token token = null;
			try 
		 	{
				slotsWithToken = pkcs11Module.getSlotList(Module.SlotRequirement.TOKEN_PRESENT);			
				// Only the first slot that reports a present token is used. An empty slot list
				// throws inside this try and becomes the generic card-not-found exception, whose
				// message then goes through the outer catch.
				token = slotsWithToken[0].getToken();
				CRSManagerLogger.getLogger().info("token info: " + token.getTokenInfo());
		 	}
			catch (Exception e) 
			{
				CRSManagerLogger.getLogger().info("Card not found");
				throw new Exception("Carta non rilevata");
			}
			// Open a session.
			session = token.openSession(Token.SessionType.SERIAL_SESSION, Token.SessionReadWriteBehavior.RW_SESSION, null, null);		
			// This method returns a structure that contains general information about the token: the
			// manufacturer ID, the serial number, the length of the password, etc.
			TokenInfo tokenInfo = token.getTokenInfo();
			// Tokens that do not require login go straight to setPIN or initPIN without logging
			// in.
			if (tokenInfo.isLoginRequired())
			{
				if (isChangeCmd)
				{
					// Log In the smart card with User-PIN
					CRSManagerLogger.getLogger().info("try to log as User with pin...");
					session.login(Session.UserType.USER, oldpin_puk.toCharArray());
				}
				else
				{
					// Log In the smart card as Security Officer with the PUK
					CRSManagerLogger.getLogger().info("try to log as Security Object with pin...");
					session.login(Session.UserType.SO, oldpin_puk.toCharArray());
				}
				CRSManagerLogger.getLogger().info("logged in");
				logged = true;
			}
		
			if (isChangeCmd)
			{
				// setPIN needs the old PIN again, even though the session is already logged in
				// with it.
				session.setPIN(oldpin_puk.toCharArray(), newpin.toCharArray());
				CRSManagerLogger.getLogger().info("PIN changed!");
				resp.setMessage("Il PIN e'stato cambiato");
			}    
			else
			{
				// initPIN serves the unblock case and runs in the SO session opened with the PUK,
				// so no old PIN is passed.
				session.initPIN(newpin.toCharArray());
				CRSManagerLogger.getLogger().info("PIN inizialized!");
				resp.setMessage("Il PIN e'stato sbloccato");
			}   
			resp.setRetCode(0); 
			return resp;

		}

		catch (Throwable ex)
		{
			ex.printStackTrace();
			String errMessage = ex.getMessage();
			// Non-null messages are translated by ErrorMapper; a null message gives a fixed
			// fallback text.
			if (errMessage != null)
				errMessage = ErrorMapper.getMessage(errMessage);
			else
				errMessage = "non disponibile";
			resp.setMessage(errMessage);
			resp.setRetCode(-1);
			return resp;
		}

		finally
		{
			// in tutti i casi, chiudiamo sempre la sessione
			if (session != null)
			{
		
				// Logout errors are swallowed so closeSession still runs. closeSession is outside
				// that try, so an exception from it leaves the method in place of the prepared
				// response.
				try {
					if (logged)
						session.logout();
				} catch (Exception e) {}
					session.closeSession();
					CRSManagerLogger.getLogger().info("Session successfully closed");
			}
		}
	}

}
