/*
 * Shows a modal dialog that asks for a passphrase and uses it to initialise an SftpContainer,
 * reporting the outcome as one of the UNLOCK_ constants. Pressing OK or Enter starts two threads.
 * One calls init on the container and sets the shared volatile unlockStatus. The other polls that
 * status every 100 ms and then, on the event thread, either hides the dialog or shows the error
 * text and re-enables input. Cancel, Escape or closing the window marks the status as cancelled
 * and interrupts both threads, and the static open methods block in setVisible until the dialog is
 * hidden, then return the final status.
 */
package de.evbelor.components.ssh;

import de.evbelor.components.WindowUtils;
import de.evbelor.net.sftp.EvbeLorSftpException;
import de.evbelor.net.sftp.SftpContainer;
import de.evbelor.utils.localization.Messages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class SftpUnlockDialog extends JDialog{
    /**
     * Values of unlockStatus: RUNNING holds while init is in progress, and open returns whatever
     * value is left when the modal dialog is hidden.
     */
    public static final int UNLOCK_RUNNING = -1;
    public static final int UNLOCK_SUCCESS = 0;
    public static final int UNLOCK_FAILED = 1;
    public static final int UNLOCK_CANCELLED = 2;

    private SftpContainer sftpContainer;
    private static String STRING_DIALOG_TITLE = "Login IP-Control";
    private static String STRING_PASSPHRASE = "IP-Control String";
    /**
     * The HTML markup makes the label render this text in red when it replaces the prompt after a
     * failed unlock.
     */
    private static String STRING_PASSPHRASE_ERROR = "<html><font color=red>Invalid IP-Control String</font></html>";
    private static String STRING_BUTTON_OK = "OK";
    private static String STRING_BUTTON_CANCEL = "Cancel";

    private String message = null;

    private JPasswordField inputPassphrase;
    private JLabel labelInfo;
    private JButton btnOK, btnCancel;
    private Thread unlockThread, unlockWaitThread;
    /**
     * Written by the worker thread, the buttons and the window listener, and read by the polling
     * thread, so it is volatile to make each write visible across threads.
     */
    private volatile int unlockStatus = UNLOCK_RUNNING;

    /**
     * Replaces the static texts for all later dialogs; it must run before a dialog is constructed,
     * because prepareDialog and createContents read these texts only once.
     */
    public static void adoptLocalization(Messages localizationBundle) {
    	STRING_DIALOG_TITLE = localizationBundle.getString("sftpunlock.dialog.title");
    	STRING_PASSPHRASE = localizationBundle.getString("sftpunlock.dialog.passphrase");
    	STRING_PASSPHRASE_ERROR = localizationBundle.getString("sftpunlock.dialog.error");
    	STRING_BUTTON_OK = localizationBundle.getString("sftpunlock.dialog.ok");
    	STRING_BUTTON_CANCEL = localizationBundle.getString("sftpunlock.dialog.cancel");
    }

    private SftpUnlockDialog(Dialog owner, SftpContainer sftpContainer) {
        // The title passed here is replaced by STRING_DIALOG_TITLE in prepareDialog.
        super(owner, "Secure Connection", true);
        this.sftpContainer = sftpContainer;
        prepareDialog();
    }

    private SftpUnlockDialog(Frame owner, SftpContainer sftpContainer)
    {
        super(owner, true);
        this.sftpContainer = sftpContainer;
        prepareDialog();
    }

    private void prepareDialog()
    {
    	setTitle(STRING_DIALOG_TITLE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // A success is kept, so a close that follows a successful unlock still reports
                // UNLOCK_SUCCESS. The status changes before the interrupts so that the polling
                // loop, which ignores interruption, sees a value other than RUNNING and ends.
                // JDialog's default close operation then hides the window, which releases open.
                if (unlockStatus == UNLOCK_RUNNING || unlockStatus == UNLOCK_FAILED)
                    unlockStatus = UNLOCK_CANCELLED;
                if (unlockThread != null) {
                    unlockThread.interrupt();
                    unlockThread = null;
                }
                if (unlockWaitThread != null) {
                    unlockWaitThread.interrupt();
                    unlockWaitThread = null;
                }
            }
        });

        createContents();
    }


    private void createContents()
    {
        Container pane = getContentPane();
        pane.setLayout(new BorderLayout(10, 10));

        // Panel for Input
        JPanel panelInput = new JPanel(new GridLayout(2, 1, 5, 0));
        // Two-row grid with the prompt label above the password field.
        pane.add(panelInput, BorderLayout.CENTER);
        labelInfo = new JLabel(STRING_PASSPHRASE);
        panelInput.add(labelInfo);
        inputPassphrase = new JPasswordField();
        // Enter and Escape in the field trigger the same handlers as the OK and Cancel buttons.
        inputPassphrase.addKeyListener(new KeyAdapter(){
            public void keyReleased(KeyEvent e) {
                super.keyReleased(e);
                if (e.getKeyCode() == KeyEvent.VK_ENTER)
                    btnOK.doClick();
                else if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
                    btnCancel.doClick();
            }
        });
        panelInput.add(inputPassphrase);
        // Fixes the field's preferred width at 250 pixels but keeps its natural height, so pack
        // gives the dialog a usable width.
        inputPassphrase.setPreferredSize(new Dimension(250, inputPassphrase.getPreferredSize().height));

        // Create dialog buttons
        JPanel panelButtons = new JPanel();
        pane.add(panelButtons, BorderLayout.SOUTH);

        btnOK = new JButton(STRING_BUTTON_OK);
        btnOK.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent arg0)
            {
                tryUnlock(inputPassphrase.getPassword());
            }

        });
        panelButtons.add(btnOK);
        btnCancel = new JButton(STRING_BUTTON_CANCEL);
        btnCancel.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                // Set before the closing event is dispatched, so the window listener leaves it as
                // CANCELLED and open returns it.
                unlockStatus = UNLOCK_CANCELLED;
                dispatchEvent(new WindowEvent(SftpUnlockDialog.this, WindowEvent.WINDOW_CLOSING));
            }
        });
        panelButtons.add(btnCancel);

        // Sizes the dialog before it is centred, since centring depends on the final size.
        pack();

        // center the dialog on its owner
        inputPassphrase.requestFocus();
        WindowUtils.centerComponent(this, getOwner());
    }

    private void tryUnlock(final char[] pw) {
        if (pw != null) {
            // Disabling the field and OK stops a second unlock from starting while one runs; both
            // are re-enabled only after a failure.
            inputPassphrase.setEnabled(false);
            btnOK.setEnabled(false);
            unlockThread = new Thread(){
                public void run() {
                    try {
                        sftpContainer.init(new String(pw));
                        unlockStatus = UNLOCK_SUCCESS;
                    } catch(EvbeLorSftpException e) {
                        // The message box is modal and blocks this thread, so the status becomes
                        // FAILED, and the polling thread reacts, only after the user closes it.
                        JOptionPane.showMessageDialog(SftpUnlockDialog.this, e.getLocalizedMessage());
                        unlockStatus = UNLOCK_FAILED;
                    }
                    // Clearing the reference keeps the window listener from interrupting a thread
                    // that has already finished.
                    unlockThread = null;
                }
            };
            unlockWaitThread = new Thread() {
                public void run() {
                    while(unlockStatus == UNLOCK_RUNNING) {
                        try { Thread.sleep(100); } catch(InterruptedException e) { }
                    }
                    // on the event thread, so only after the modal dialog is shown
                    EventQueue.invokeLater(new Runnable() {
                        public void run() {
                            // A failure leaves the dialog open with the error text so the user can
                            // try again; success or cancel hides it, which returns control to
                            // open.
                            if (unlockStatus == UNLOCK_SUCCESS || unlockStatus == UNLOCK_CANCELLED)
                                setVisible(false);
                            else {
                                labelInfo.setText(STRING_PASSPHRASE_ERROR);
                                btnOK.setEnabled(true);
                                inputPassphrase.setEnabled(true);
                            }
                        }
                    });
                    unlockWaitThread = null;
                }
            };
            // Reset before the threads start, so a FAILED value left from the previous attempt
            // does not end the new polling loop at once.
            unlockStatus = UNLOCK_RUNNING;
            unlockThread.start();
            unlockWaitThread.start();
        }
    }


    public void setVisible(boolean visible) {
        // When the system property starter.ep_string is set, its value is filled in and the unlock
        // starts before the modal dialog blocks, so a value that init accepts closes the dialog
        // without user input.
        if (visible && System.getProperty("starter.ep_string") != null) {
            inputPassphrase.setText(System.getProperty("starter.ep_string"));
            tryUnlock(inputPassphrase.getPassword());
            super.setVisible(true);
        } else {
            super.setVisible(visible);
        }
    }

    public static int open(Component parent, SftpContainer sftpContainer)
    {
    	SftpUnlockDialog dlg = new SftpUnlockDialog(JOptionPane.getFrameForComponent(parent), sftpContainer);
        // Positions the dialog relative to the parent, which replaces the centring on the owner
        // done in createContents.
        dlg.setLocationRelativeTo(parent);
        dlg.setVisible(true);
        return dlg.unlockStatus;
    }
    
    public static int open(Dialog parent, SftpContainer sftpContainer) {
        SftpUnlockDialog dlg = new SftpUnlockDialog(parent, sftpContainer);
        dlg.setLocationRelativeTo(parent);
        dlg.setVisible(true);
        return dlg.unlockStatus;
    }
}
