/*
 * Lays out a container's children in one column, each at its preferred size and centred across the
 * space inside the insets, with the whole column centred vertically. The preferred and minimum
 * sizes are both the widest child by the sum of the heights, plus the insets. No per-component
 * constraints are kept.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

//! Layout stacking the components top to bottom at their preferred sizes, each centred across,
//! the whole block centred in the container.
class BzCenterLayout implements LayoutManager {

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	public Dimension preferredLayoutSize(Container parent) {
		Dimension size = new Dimension(0, 0);

		for (Component c : parent.getComponents()) {
			Dimension d = c.getPreferredSize();
			size.width = Math.max(size.width, d.width);
			size.height += d.height;
		}

		Insets insets = parent.getInsets();
		size.width += insets.left + insets.right;
		size.height += insets.top + insets.bottom;
		return size;
	}

	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}

	public void layoutContainer(Container parent) {
		Insets insets = parent.getInsets();
		Dimension block = preferredLayoutSize(parent);
		int width = parent.getWidth() - insets.left - insets.right;
		// The block height already includes both insets, so a parent of height 200 with insets 10
		// and 100 pixels of children gives y = 10 + (200 - 120) / 2 = 50, and the children span 50
		// to 150 around the centre 100.
		int y = insets.top + (parent.getHeight() - block.height) / 2;

		for (Component c : parent.getComponents()) {
			Dimension d = c.getPreferredSize();
			// A child wider than the free width gets a negative offset and overhangs both sides by
			// the same amount. Integer division drops an odd pixel to the right.
			c.setBounds(insets.left + (width - d.width) / 2, y, d.width, d.height);
			y += d.height;
		}
	}
}
