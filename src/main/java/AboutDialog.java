/*
 * Builds a modal, fixed-size window that stacks four centred text lines above a bevelled strip
 * holding a single close button. The constructor first lays out the empty components, then fills
 * every text from Global.getResourceText by numeric key in useLanguage, and only then packs and
 * centres the window, so its size fits the final texts. Pressing the button, or Enter through the
 * default button, hides the dialog rather than disposing of it.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

class AboutDialog extends JDialog
{
	private static final long serialVersionUID = -4079182623364014119L;
	// Компоненты диалога
	private JPanel mainPanel = new JPanel();
	private JPanel infoPanel = new JPanel();
	private JLabel manufacturerLabel = new JLabel();
	private JLabel programLabel = new JLabel();
	private JLabel versionLabel = new JLabel();
	private JLabel cityLabel = new JLabel();
	private JPanel buttonsPanel = new JPanel();
	private JButton closeButton = new JButton();

	public AboutDialog(Frame parent)
	{
		// Создаем диалог
		super(parent);
		// Everything added to mainPanel becomes visible only because it is installed as the
		// content pane here.
		setContentPane(mainPanel);
		// Being modal, a later setVisible(true) blocks the caller until
		// closeButton_actionPerformed hides the window.
		setModal(true);
		setResizable(false);
		createMainPanel();

		// Определяем кнопку по умолчанию
		getRootPane().setDefaultButton(closeButton);

		// Texts must be set before pack, because pack sizes the window from the labels' preferred
		// sizes and empty labels would leave it too small.
		useLanguage();

		// Размещаем диалог в центре экрана
		pack();
		// Centring divides the free space in half, e.g. a 1920-pixel screen and a 400-pixel dialog
		// give x = 760; a dialog larger than the screen gets a negative position.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation((int)(screenSize.getWidth() - getWidth()) / 2,
		    (int)(screenSize.getHeight() - getHeight()) / 2);
	}

	private void createMainPanel()
	{
		// Панель
		JPanel panel = mainPanel;
		panel.setLayout(new BorderLayout());

		panel.add(infoPanel, BorderLayout.CENTER);
		panel.add(buttonsPanel, BorderLayout.SOUTH);

		// Создаем отдельные зоны
		createInfoPanel();
		createButtonsPanel();
	}

	private void createInfoPanel()
	{
		// Панель
		JPanel panel = infoPanel;
		panel.setBorder(new EmptyBorder(8, 20, 8, 20));
		panel.setLayout(new BzCenterLayout());

		panel.add(manufacturerLabel);
		// One spacer goes between each pair of lines, but two go before the city line, setting it
		// further apart.
		panel.add(Box.createVerticalStrut(1));
		panel.add(programLabel);
		panel.add(Box.createVerticalStrut(1));
		panel.add(versionLabel);
		panel.add(Box.createVerticalStrut(1));
		panel.add(Box.createVerticalStrut(1));
		panel.add(cityLabel);

		// Создаем отдельные компоненты
		createManufacturerLabel();
		createProgramLabel();
		createVersionLabel();
		createCityLabel();
	}

	private void createManufacturerLabel()
	{
		// Текст с наименованием фирмы разработчика
		JLabel label = manufacturerLabel;
		// setAlignmentX positions the label inside its container, while setHorizontalAlignment
		// centres the text within the label's own bounds.
		label.setAlignmentX(JLabel.CENTER_ALIGNMENT);
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setForeground(new Color(80, 80, 128));
		label.setFont(new Font("Serif", Font.PLAIN, 18));
	}

	private void createProgramLabel()
	{
		// Текст с названием программного продукта
		JLabel label = programLabel;
		label.setAlignmentX(JLabel.CENTER_ALIGNMENT);
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setForeground(new Color(128, 0, 0));
		label.setFont(new Font("Serif", Font.BOLD, 22));
	}

	private void createVersionLabel()
	{
		// Текст с версией
		JLabel label = versionLabel;
		label.setAlignmentX(JLabel.CENTER_ALIGNMENT);
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setForeground(new Color(80, 80, 128));
		label.setFont(new Font("Serif", Font.PLAIN, 12));
	}

	private void createCityLabel()
	{
		// Текст с названием города
		JLabel label = cityLabel;
		label.setAlignmentX(JLabel.CENTER_ALIGNMENT);
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setForeground(new Color(80, 80, 128));
		label.setFont(new Font("Serif", Font.PLAIN, 12));
	}

	private void createButtonsPanel()
	{
		// Панель
		JPanel panel = buttonsPanel;
		BzBorder bevelBorder = new BzBorder();
		bevelBorder.setOuterBevelType(2);
		EmptyBorder emptyBorder = new EmptyBorder(8, 8, 8, 8);
		// The compound border draws the bevel outermost and keeps an 8-pixel empty margin inside
		// it around the button.
		panel.setBorder(BorderFactory.createCompoundBorder(bevelBorder, emptyBorder));
		FlowLayout flowLayout = new FlowLayout();
		panel.setLayout(flowLayout);

		panel.add(closeButton);

		// Создаем кнопки
		createButton(closeButton);
	}

	private void createButton(JButton button)
	{
		// Every button passed here reports to button_actionPerformed, which chooses the handler by
		// comparing the event source by identity.
		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				button_actionPerformed(e);
			}
		});
	}

	private void button_actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		// Events from any source other than closeButton are ignored.
		if (source == closeButton) closeButton_actionPerformed(e);
	}

	private void closeButton_actionPerformed(ActionEvent e)
	{
		// Only hides the window, so this dialog object can be shown again, and the modal call that
		// displayed it returns.
		setVisible(false);
	}

	private void useLanguage()
	{
		// Заголовок диалога
		setTitle(Global.getResourceText(1400));

		// Текст на кнопках
		closeButton.setText(Global.getResourceText(1002));

		// Фирма разработчик
		manufacturerLabel.setText(Global.getResourceText(1401));
		// Название программы
		programLabel.setText(Global.getResourceText(1402));
		// Версия
		versionLabel.setText(Global.getResourceText(1403));
		// Город
		cityLabel.setText(Global.getResourceText(1405));
	}
}
