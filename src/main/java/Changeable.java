//! Listener told when the content of a panel or dialog has changed.
interface Changeable {
	/**
	 * Takes no argument; listeners read the new state where it is kept.
	 */
	public void changed();
}
