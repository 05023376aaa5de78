/*
 * Overrides only the retry delay, so the number of attempts still comes from the inherited policy.
 */
package app.exo.player;

import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;

/**
 * Load errors are retried after a second, as many times as media3's default policy allows, each
 * one written to the engine's log.
 */
public final class RetryLoadErrorPolicy extends DefaultLoadErrorHandlingPolicy {
    public final ExoMediaPlayer engine;

    public RetryLoadErrorPolicy(ExoMediaPlayer engine) {
        this.engine = engine;
    }

    @Override
    public long getRetryDelayMsFor(LoadErrorInfo loadErrorInfo) {
        engine.logInfo("Load error " + loadErrorInfo.errorCount + ": " + loadErrorInfo.exception);
        // The same answer is given for every error instead of the parent's choice, which also
        // makes errors the parent would not retry count as retryable.
        return 1000;
    }
}
