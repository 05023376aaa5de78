/*
 * Holds one channel's stored player overrides: the service reference is fixed at construction,
 * while aspect, audio, subtitle, player, hw and delay stay mutable afterwards.
 */
package app.model2;

/**
 * The player settings stored for one channel (table default_services); -1 and null mean "as the global
 * settings say".
 */
public class ServiceSettings {
    public final String serviceRef;
    public int aspect;
    public int audio;
    public int subtitle;
    public String player;
    public int hw;
    public int delay;

    public ServiceSettings(String serviceRef, int aspect, int audio, int subtitle, String player, int hw, int delay) {
        this.serviceRef = serviceRef;
        this.aspect = aspect;
        this.audio = audio;
        this.subtitle = subtitle;
        this.player = player;
        this.hw = hw;
        this.delay = delay;
    }
}
