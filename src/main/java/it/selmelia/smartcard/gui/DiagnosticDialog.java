/*
 * A thread that, once started, builds a DiagnosticPanel for the given owner frame and error
 * message on that thread.
 */
package it.selmelia.smartcard.gui;

import javax.swing.JFrame;

public class DiagnosticDialog extends Thread {
    
    private JFrame jfc = null;
    private String errMessage = null;    
        
    public DiagnosticDialog(JFrame jf, String errMes) {
        jfc = jf;
        errMessage = errMes;
    }
    
    public void run() {
        new DiagnosticPanel(jfc, errMessage);
    }  
}
