/*
 * Empty marker interface; it declares no methods.
 */
package mm.adventuro.ui.views;

public interface UiComponent
{
}
