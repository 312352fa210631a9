/*
 * Modal dialog that asks how to start: open an existing item, reopen the last one, or create a new
 * one. It also offers a checkbox to stop the dialog appearing at startup. The constructor builds
 * the layout, preselects the first option, sets localized texts, sizes the dialog and centers it
 * on the screen. Because the dialog is modal, showing it blocks the caller until OK, Cancel or the
 * window close hides it. `getChoice` then gives 0, 1 or 2 for the options, or -1 when no OK was
 * pressed. Each of these exits calls `saveState`, which stores the checkbox setting and saves the
 * global settings.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

//------------------------------------------------------------------------------
//                            STARTUP DIALOG BOX
//------------------------------------------------------------------------------
// class StartupDialog
//------------------------------------------------------------------------------

class StartupDialog extends JDialog {
                                        // begin attributes of StartupDialog
  private static final long serialVersionUID = -629899683559390130L;
  private JPanel mainPanel = new JPanel();
  private JPanel choicePanel0 = new JPanel();
  private JPanel choicePanel01 = new JPanel();
  /**
   * Created with an empty title; the titled border text is never set in this class.
   */
  private TitledBorder choicePanel01TitledBorder = BorderFactory.createTitledBorder("");
  private JRadioButton openExistingRadioButton = new JRadioButton();
  private JRadioButton openLastRadioButton = new JRadioButton();
  private JRadioButton createNewRadioButton = new JRadioButton();
  private JCheckBox startupDisabledCheckBox = new JCheckBox();
  private JPanel buttonsPanel0 = new JPanel();
  private JButton okButton = new JButton();
  private JButton cancelButton = new JButton();
  /**
   * Remains -1 unless OK is pressed, which is how Cancel and window closing are told apart from a
   * real choice.
   */
  private  int choice = -1;
                                        // end attributes of StartupDialog

  public StartupDialog(Frame parent) {        // begin StartupDialog()
    super(parent);
    this.setModal(true);
    this.setResizable(false);
    this.setContentPane(mainPanel);
    this.createMainPanel();
    // Pressing Enter activates OK.
    this.getRootPane().setDefaultButton(okButton);
    // Ensures a valid selection exists, so OK always sets `choice` even if the "open last" button
    // is later disabled.
    openExistingRadioButton.setSelected(true);
    this.useLanguage();
                                        // button Cancel
    this.addWindowListener(new WindowAdapter() {
                                                                        // begin windowClosing()
      public void windowClosing(WindowEvent e) {windowClosing0(e);}
                                                                        // end windowClosing()
    });
    // Packing must come before centering, because the size is unknown until then. For example, a
    // 1920-pixel-wide screen and a 400-pixel dialog give x = 760.
    this.pack();
    Dimension d= Toolkit.getDefaultToolkit().getScreenSize();
    this.setLocation((int)(d.getWidth()-this.getWidth())/2, (int)(d.getHeight()-this.getHeight())/2);
  }                                           // end StartupDialog()
  /**
   * Only saves the checkbox state. The choice stays -1, and the dialog hides through `JDialog`'s
   * default close behavior.
   */
  private void windowClosing0(WindowEvent e) { // begin windowClosing0()
                                        // button Cancel
    this.saveState();
  }                                           // end windowClosing0()
  private void createMainPanel() {               // begin createMainPanel()
    mainPanel.setLayout(new BorderLayout());

    mainPanel.add(choicePanel0, "Center");

    mainPanel.add(buttonsPanel0, "East");

    this.createChoicePanel0();
    this.createButtonsPanel0();
  }                                            // end createMainPanel()
  private void createChoicePanel0() {               // begin createChoicePanel0()
    // Adds an 8-pixel margin around the options and the checkbox.
    choicePanel0.setBorder(new EmptyBorder(8, 8, 8, 8));
    choicePanel0.setLayout(new BorderLayout());

    choicePanel0.add(choicePanel01, "Center");
    choicePanel0.add(startupDisabledCheckBox, "South");

    this.createChoicePanel01();
  }                                            // end createChoicePanel0()
  private void createChoicePanel01() {               // begin createChoicePanel01()

    choicePanel01.setBorder(BorderFactory.createCompoundBorder(choicePanel01TitledBorder, new EmptyBorder(8, 16, 8, 16)));
    choicePanel01.setLayout(new BoxLayout(choicePanel01, BoxLayout.Y_AXIS));
    choicePanel01.add(openExistingRadioButton);
    choicePanel01.add(openLastRadioButton);
    choicePanel01.add(createNewRadioButton);
    // The group keeps the three radio buttons mutually exclusive, so exactly one assignment in
    // `okButton_actionPerformed` applies.
    ButtonGroup openChoiceButtonGroup = new ButtonGroup();
    openChoiceButtonGroup.add(openExistingRadioButton);
    openChoiceButtonGroup.add(openLastRadioButton);
    openChoiceButtonGroup.add(createNewRadioButton);
  }                                            // end createChoicePanel01()
  private void createButtonsPanel0() {               // begin createButtonsPanel0()
    BzBorder bzBorder = new BzBorder();
    bzBorder.setOuterBevelType(2);
    // Places a bevel border around the button column, padded by 8 pixels.
    buttonsPanel0.setBorder(BorderFactory.createCompoundBorder(bzBorder, new EmptyBorder(8, 8, 8, 8)));
    buttonsPanel0.setLayout(new BoxLayout(buttonsPanel0, BoxLayout.Y_AXIS));

    buttonsPanel0.add(okButton);
    buttonsPanel0.add(Box.createVerticalStrut(8));

    buttonsPanel0.add(cancelButton);
    // Glue takes up the remaining height, keeping both buttons at the top of the column.
    buttonsPanel0.add(Box.createGlue());

    this.createButton(okButton);
    this.createButton(cancelButton);
  }                                            // end createButtonsPanel0()
  private void createButton(JButton button) {               // begin createButton()
    Dimension dim = button.getMaximumSize();
    // An unlimited maximum width lets `BoxLayout` stretch each button to the column's width, so OK
    // and Cancel appear equally wide.
    dim.width = Integer.MAX_VALUE;
    button.setMaximumSize(dim);

    // Both buttons share one listener method, which dispatches by event source.
    button.addActionListener(new ActionListener() {       // begin actionPerformed()
      public void actionPerformed(ActionEvent e) {actionPerformed0(e);}
                                                                        // end actionPerformed()
    });
  }                                            // end createButton()
  private void actionPerformed0(ActionEvent e) {               // begin actionPerformed0()
    Object source = e.getSource();
                                        // Buttons
    if (source == okButton) { this.okButton_actionPerformed(e); }
    if (source == cancelButton) { this.cancelButton_actionPerformed(e); }
  }                                            // end actionPerformed0()
  private void okButton_actionPerformed(ActionEvent e) {               // begin okButton_actionPerformed()
    // Maps the selected radio button to 0, 1 or 2, in the order the buttons are shown.
    if (openExistingRadioButton.isSelected()) choice = 0;
    if (openLastRadioButton.isSelected()) choice = 1;
    if (createNewRadioButton.isSelected()) choice = 2;
    this.saveState();
    // Hiding a modal dialog returns control to the code that showed it.
    setVisible(false);
  }                                            // end okButton_actionPerformed()
  private void cancelButton_actionPerformed(ActionEvent e) {     // begin cancelButton_actionPerformed()
    // The startup checkbox is saved even on Cancel, leaving `choice` unchanged.
    this.saveState();
    setVisible(false);
  }                                            // end cancelButton_actionPerformed()
  private void useLanguage() {                 // begin useLanguage()
    this.setTitle(Global.getResourceText(2200));
    okButton.setText(Global.getResourceText(1000));
    cancelButton.setText(Global.getResourceText(1001));
    startupDisabledCheckBox.setText(Global.getResourceText(2204));

    openExistingRadioButton.setText(Global.getResourceText(2201));
    openLastRadioButton.setText(Global.getResourceText(2202));
    createNewRadioButton.setText(Global.getResourceText(2203));
  }                                            // end useLanguage()
  /**
   * Call this before showing the dialog when there is nothing to reopen. The default selection
   * stays on "open existing".
   */
  public void disableOpenLastRadioButton() {   // begin disableOpenLastRadioButton()
    openLastRadioButton.setEnabled(false);
  }                                            // end disableOpenLastRadioButton()
  public int getChoice() {
    return choice;
  }
  private  void saveState() {                         // begin saveState()
    // The checkbox asks to disable the dialog, so its inverse is stored as the enabled flag, then
    // written out by `Global.save`.
    Global.startupDialogEnabled = !startupDisabledCheckBox.isSelected();
    Global.save();
  }                                           // end saveState()
                                        // end methods of StartupDialog
}  // StartupDialog

//------------------------------------------------------------------------------
// end of StartupDialog
//------------------------------------------------------------------------------
