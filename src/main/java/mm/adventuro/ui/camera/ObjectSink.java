/*
 * Takes any object through accept and does nothing with it.
 */
package mm.adventuro.ui.camera;

public class ObjectSink
{
	public void accept(Object o) {
		
	}
}
