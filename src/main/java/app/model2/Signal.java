package app.model2;

/** The signal values of the receiver's tuner (/web/signal); they are read, not kept. */
public class Signal {
}
