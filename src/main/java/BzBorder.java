/*
 * Paints a two-part Swing border: an optional two-pixel bevel outside, then an optional line in
 * the component's foreground colour inside it. The setters only store values, so a change shows at
 * the next paint and layout. The insets are the bevel width plus the line width on every side.
 */
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;
import javax.swing.border.BevelBorder;
import javax.swing.border.LineBorder;

//! Border made of an outer bevel around an inner line.
/*! Outer bevel type: 0 none, 1 raised, 2 lowered. Inner border width: 0 none.
 */
class BzBorder extends AbstractBorder {
	private static final long serialVersionUID = 3178415962254307473L;

	private int outerBevelType = 0;
	private int innerBorderWidth = 0;

	public void setOuterBevelType(int type) {
		outerBevelType = type;
	}

	public void setInnerBorderWidth(int width) {
		innerBorderWidth = width;
	}

	private int getBevelWidth() {
		// Any non-zero type counts as a bevel, even one outside 0 to 2.
		return (outerBevelType == 0) ? 0 : 2;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		int bevel = getBevelWidth();

		if (bevel > 0) {
			// Type 1 is raised and every other non-zero value is lowered, so 3 or -1 also paint a
			// lowered bevel.
			int type = (outerBevelType == 1) ? BevelBorder.RAISED : BevelBorder.LOWERED;
			new BevelBorder(type).paintBorder(c, g, x, y, width, height);
		}

		if (innerBorderWidth > 0) {
			// The line sits inside the bevel: with a bevel and width 1 on a 100 by 50 area, it is
			// drawn at (2,2), 96 by 46.
			new LineBorder(c.getForeground(), innerBorderWidth).paintBorder(c, g,
				x + bevel, y + bevel, width - 2 * bevel, height - 2 * bevel);
		}
	}

	public Insets getBorderInsets(Component c, Insets insets) {
		int n = getBevelWidth() + innerBorderWidth;
		// Example: bevel type 2 and inner width 3 give insets of 5 on each side.
		insets.set(n, n, n, n);
		return insets;
	}

	public Insets getBorderInsets(Component c) {
		return getBorderInsets(c, new Insets(0, 0, 0, 0));
	}
}
