import java.awt.BorderLayout;
import java.text.DecimalFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Вкладка с таблицей коэффициентов факторов и примечаниями
 */
class CPanel extends JPanel
{
	private static final long serialVersionUID = 7829255844793684256L;
	// Компоненты вкладки
	private JPanel mainPanel;
	private JSplitPane splitPane = new JSplitPane();
	private JPanel factorsPanel = new JPanel();
	private JScrollPane factorsScrollPane = new JScrollPane();
	private JTable factorsTable = new JTable();
	private FactorsTableModel factorsTableModel = new FactorsTableModel();
	private JPanel commentsPanel = new JPanel();
	private JLabel commentsLabel = new JLabel();
	private JScrollPane commentsScrollPane = new JScrollPane();
	private JTextArea commentsTextArea = new JTextArea();
	private Changeable onChange = null;

	/**
	 * Tab holding the factor coefficient table above and the comments field below. The data lives
	 * in Global.data.cList and is read on every repaint.
	 */
	public CPanel()
	{
		mainPanel = this;

		createMainPanel();
	}

	private void createMainPanel()
	{
		// Панель
		JPanel panel = mainPanel;
		panel.setLayout(new BorderLayout());

		// Разделительная панель
		panel.add(splitPane, BorderLayout.CENTER);
		createSplitPane();
	}


	private void createSplitPane()
	{
		// Панель разделения экрана
		JSplitPane pane = splitPane;
		pane.setOneTouchExpandable(true);
		pane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		// The table gets three quarters of any extra height when the split pane is resized.
		pane.setResizeWeight(0.75);
		pane.setTopComponent(factorsPanel);
		pane.setBottomComponent(commentsPanel);

		// Панель с факторами
		createFactorsPanel();
		// Панель с примечаниями
		createCommentsPanel();
	}

	private void createFactorsPanel()
	{
		// Панель с таблицей факторов
		JPanel panel = factorsPanel;
		panel.setLayout(new BorderLayout());
		panel.add(factorsScrollPane, BorderLayout.CENTER);

		createFactorsScrollPane();
	}

	private void createFactorsScrollPane()
	{
		// Зона прокрутки таблицы факторов
		JScrollPane pane = factorsScrollPane;
		pane.setViewportView(factorsTable);

		createFactorsTable();
	}

	private void createFactorsTable()
	{
		// Таблица факторов
		JTable table = factorsTable;
		table.setModel(factorsTableModel);
		table.getTableHeader().setReorderingAllowed(false);
		// With auto resize off, the preferred widths below are kept exactly and a horizontal
		// scroll bar appears when needed.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		// Настраиваем ширину столбцов и разрешение их перетаскивания
		TableColumn column = null;
		DefaultTableCellRenderer renderer = null;

		// 0. Номер записи
		column = table.getColumnModel().getColumn(0);
		renderer = new DefaultTableCellRenderer();
		renderer.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
		column.setCellRenderer(renderer);
		column.setResizable(false);
		column.setPreferredWidth(25);
		// Min and max are set to the preferred width so the row number column stays fixed at 25
		// pixels.
		column.setMinWidth(column.getPreferredWidth());
		column.setMaxWidth(column.getPreferredWidth());

		// 1. Наименование фактора
		column = table.getColumnModel().getColumn(1);
		column.setPreferredWidth(160);

		// 2. Коэффициент фактора
		column = table.getColumnModel().getColumn(2);
		renderer = new DefaultTableCellRenderer();
		renderer.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
		column.setCellRenderer(renderer);
		column.setPreferredWidth(60);
	}


	private void createCommentsPanel()
	{
		// Панель с примечаниями
		JPanel panel = commentsPanel;
		panel.setLayout(new BorderLayout());
		panel.add(commentsLabel, BorderLayout.NORTH);
		panel.add(commentsScrollPane, BorderLayout.CENTER);

		createCommentsScrollPane();
	}

	private void createCommentsScrollPane()
	{
		// Зона прокрутки для поля с примечаниями
		JScrollPane pane = commentsScrollPane;
		pane.setViewportView(commentsTextArea);

		createCommentsTextArea();
	}

	private void createCommentsTextArea()
	{
		// Зона ввода примечаний
		JTextArea area = commentsTextArea;
		// Every edit in the comments, including setText from dataChanged or clear, fires
		// changed(), so loading data also notifies the subscriber.
		area.getDocument().addDocumentListener(new DocumentListener()
		{
			public void changedUpdate(DocumentEvent e)
			{
				descriptionTextArea_changeUpdate(e);
			}

			public void removeUpdate(DocumentEvent e)
			{
				descriptionTextArea_removeUpdate(e);
			}

			public void insertUpdate(DocumentEvent e)
			{
				descriptionTextArea_insertUpdate(e);
			}
		});
	}

	private void descriptionTextArea_changeUpdate(DocumentEvent e)
	{
		changed();
	}

	private void descriptionTextArea_removeUpdate(DocumentEvent e)
	{
		changed();
	}

	private void descriptionTextArea_insertUpdate(DocumentEvent e)
	{
		changed();
	}

	// Метод извещает панель о смене языка программы
	public void languageChanged()
	{
		// Заголовок поля примечаний
		commentsLabel.setText(Global.getResourceText(1179));

		// Заголовки таблицы
		for (int col = factorsTable.getColumnCount() - 1; col >= 0; col--)
		{
			// Headers are looked up by model index, so the right names would still be used if the
			// view columns were ever reordered.
			int modelColumnIndex = factorsTable.getColumnModel().getColumn(col).getModelIndex();
			factorsTable.getColumnModel().getColumn(col).setHeaderValue(factorsTableModel.getColumnName(modelColumnIndex));
		}
	}

	// Метод заносит адрес подписчика, которому нужно направлять сигнал об смене данных
	public void setOnChange(Changeable onChange)
	{
		this.onChange = onChange;
	}

	// Метод извещает подписчика об изменении данных вследствие ввода данных пользователем
	public void changed()
	{
		// Without a subscriber, changes are silently dropped.
		if (onChange != null) onChange.changed();
	}

	// Метод обновляет внешнее представление данных
	// после смены всей информации
	public void dataChanged()
	{
		// Дополнительный текст
		commentsTextArea.setText(Global.data.cList.comments);
		// Таблица факторов
		// Не вызывает tableChanged (метод слушателей), сами поставим событие
		TableModelEvent tableModelEvent = new TableModelEvent(factorsTableModel);
		// Sending a full-table event makes the JTable read the row count and all cells again after
		// the whole data set has been replaced.
		factorsTable.tableChanged(tableModelEvent);
	}

	// Метод "перелистывает" в начало данных
	public void gotoFirstRecord()
	{
		// Дополнительный текст
		commentsTextArea.setCaretPosition(0);
		// Таблица - выбираем первую запись
		if (factorsTable.getRowCount() > 0) factorsTable.getSelectionModel().setSelectionInterval(0, 0);
	}

	// Метод очищает поле с примечаниями
	public void clear()
	{
		// Очищаем поле с текстом
		commentsTextArea.setText("");
	}

	// Метод заносит данные в объект из полей, содержащих данные
	public void commitData()
	{
		// Дополнительный текст
		Global.data.cList.comments = commentsTextArea.getText();
	}

	/**
	 * Row count follows cList, while factor names come from a fixed list of 30 resource ids (4000
	 * to 4029). Rows past that list show an empty name.
	 */
	private class FactorsTableModel extends AbstractTableModel
	{
		private static final long serialVersionUID = 8934280524361035915L;
		
		// Позиции текстовых ресурсов
		private int materialIndexes[] =
		{
			4000, 4001, 4002, 4003, 4004, 4005, 4006, 4007, 4008, 4009,
			4010, 4011, 4012, 4013, 4014, 4015, 4016, 4017, 4018, 4019,
			4020, 4021, 4022, 4023, 4024, 4025, 4026, 4027, 4028, 4029,
		};

		public String getColumnName(int col)
		{
			switch (col)
			{
				case (0): return Global.getResourceText(1181);
				case (1): return Global.getResourceText(1180);
				case (2): return Global.getResourceText(1182);
				default: return "";
			}
		}

		public Object getValueAt(int row, int col)
		{
			switch (col)
			{
				// Номер
				case (0): return (new StringBuilder()).append(row + 1).toString();
				// Наименование
				case (1): if (row < materialIndexes.length) return Global.getResourceText(materialIndexes[row]);
					break;
				// Коэффициент
				case (2): if (row < Global.data.cList.getCount())
					return Global.cKtoStr(((Data.CItem)Global.data.cList.getItem(row)).k);
					break;
			}
			return "";
		}

		public void setValueAt(Object value, int row, int col)
		{
			String str = null;
			DecimalFormat knf = null;
			float fv = 0.0f;
			switch (col)
			{
				// Коэффициент фактора
				case (2):
					// DecimalFormat uses the default locale, so the decimal separator must match
					// the user's locale. Example: "1,15" reads as 1.15 in a locale that uses a
					// comma.
					knf = new DecimalFormat();
					str = value.toString();
					try
					{
				    // parse reads the leading number and ignores the text after it, so "1.1x"
				    // gives 1.1.
				    fv = knf.parse(str.trim()).floatValue();
				    // Контроль выхода значения за допустимые границы
			      if (fv < 1.0f) fv = 1.0f;
			      if (fv > 1.2f) fv = 1.2f;
				    // Заносим значение в модель
				    ((Data.CItem)Global.data.cList.getItem(row)).k = fv;
			    	// Сигнал об изменении
			    	changed();
					}
					catch (Exception exc)
					{
						// Неверный ввод игнорируется
					}
					break;
			}
		}

		public int getColumnCount()
		{
			return 3;
		}

		public int getRowCount()
		{
			// Returns zero before any data is loaded, so the table can be built before Global.data
			// exists.
			if (Global.data == null) return 0;
			return Global.data.cList.getCount();
		}

		public boolean isCellEditable(int row, int col)
		{
			// Only the coefficient column can be edited, and it is the only column setValueAt
			// handles.
			if (col == 2) return true;
			return false;
		}
	}
}
