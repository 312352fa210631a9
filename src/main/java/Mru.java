import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

/**
 * Most recently used list shown at the top of a menu, followed by a separator and a clear item
 * that stay last.
 */
public class Mru {
	// menu
	private JMenu menu = null;
	private JSeparator separator = new JSeparator();
	private JMenuItem clearMenuItem = new JMenuItem();

	// item store
	private ArrayList<JMenuItem> list = new ArrayList<JMenuItem>(); 

	// most recently used element count in mru
	private int maxCount = 4;

	// called when menu item was selected
	private ActionListener actionPerformed = null;

	// constructor
	public Mru() {
		clearMenuItem.setEnabled(false);
		clearMenuItem.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					clearMenuItem_actionPerformed(e);
				}
			}
		);
	}

	private  void clearMenuItem_actionPerformed(ActionEvent e) {
		clear();
	}

	// get current element count in mru
	public int getCount() {
		return list.size();
	}

	// get element of mru
	public JMenuItem getItem(int index) {
		return list.get(index);
	}

	// set the menu interface
	public void setMenu(JMenu menu) {
		// The old menu loses its items, separator and clear item before the new menu gets them in
		// the same order.
		if (this.menu != null) {
			this.menu.remove(clearMenuItem);
			this.menu.remove(separator);

			for (int i=0; i<getCount(); i++) {
				this.menu.remove(getItem(i));
			}
		}

		this.menu = menu;

		if (this.menu != null) {
			for (int i=0; i<getCount(); i++) {
				this.menu.add(getItem(i));
			}

			this.menu.add(separator);
			this.menu.add(clearMenuItem);
		}
	}

	// maximum element's count in the mru
	public int getMaxCount() {
		return maxCount;
	}

	// maximum element's count in the mru
	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	// add item to the mru
	public void add(String text) {
		// When full, add drops the new text; addToTop drops the oldest entries instead.
		if (getCount() >= maxCount) {
			return;
		}

		JMenuItem item = createMenuItem(text);
		list.add(item);

		// add menu item to menu
		if (menu != null) {
			// Inserting at count minus 2 keeps the separator and clear item at the end.
			menu.add(item, menu.getItemCount() - 2);
		}
		clearMenuItem.setEnabled(true);
	}

	// add item to the first position of the mru
	public void addToTop(String text) {
		// Trims from the end until one slot is free, e.g. with maxCount 4 and 4 items, index 3 is
		// removed. With maxCount 0 or less nothing is added.
		for (int i=getCount()-1; i>=(maxCount-1)  &&  i>=0; i--) {
			if (menu != null) {
				menu.remove(getItem(i));
			}
			list.remove(i);
		}

		if (getCount()<maxCount) {
			JMenuItem menuItem = createMenuItem(text);

			list.add(0, menuItem);

			if (menu != null) {
				menu.add(menuItem, 0);
			}
		}

		clearMenuItem.setEnabled(getCount()>0);
	}

	protected JMenuItem createMenuItem(String text) {
		JMenuItem item = new JMenuItem(text);

		// add "ActionListener" for the menu item
		item.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					menuItem_actionPerformed(e);
				}
			}
		);

		return item;
	}

	protected void menuItem_actionPerformed(ActionEvent e) {
		if (actionPerformed != null) {
			actionPerformed.actionPerformed(e);
		}
	}

	// remove item from the mru
	public void remove(int index) {
		JMenuItem item = getItem(index);
		list.remove(index);

		if (menu != null) {
			menu.remove(item);
			// The clear item is only disabled here when a menu is attached, unlike
			// remove(JMenuItem).
			if (getCount() == 0) {
				clearMenuItem.setEnabled(false);
			}
		}
	}

	// remove item from the mru
	public void remove(JMenuItem item) {
		list.remove(item);

		if (menu != null) {
			menu.remove(item);
		}

		clearMenuItem.setEnabled(getCount()>0);
	}

	// set the empty menu item visible text
	public void setEmptyMenuItemText(String text) {
		clearMenuItem.setText(text);
	}

	// set the action listener object for the mru's items
	public void setActionListener(ActionListener actionPerformed) {
		this.actionPerformed = actionPerformed;
	}

	// clear whole mru
	public void clear() {
		if (menu != null) {
			// Items are removed from the end so indexes stay valid.
			for (int i=getCount()-1; i>=0; i--) {
				menu.remove(getItem(i));
			}
		}

		list.clear();
		clearMenuItem.setEnabled(false);
	}
}
