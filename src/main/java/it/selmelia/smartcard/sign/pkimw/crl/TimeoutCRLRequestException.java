/*
 * Checked exception for a failed CRL download; every instance reports error code -202 regardless
 * of message.
 */
package it.selmelia.smartcard.sign.pkimw.crl;

public class TimeoutCRLRequestException extends Exception {
   private static final long serialVersionUID = 1655789592714656433L;

   public TimeoutCRLRequestException(String msg) {
      super(msg);
   }
   
   public int getErrorCode() {
      return -202;
   }
}
