/*
 * Holds one mutable flag, false until some code sets it.
 */
package app.data;

/** Connection settings that apply while the app runs. */
public class ChannelSettings {
    public boolean ignoreCerts;
}
