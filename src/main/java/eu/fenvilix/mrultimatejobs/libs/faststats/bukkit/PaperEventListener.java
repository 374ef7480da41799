/*
 * Forwards server exceptions that Paper blames on the plugin owning these metrics to the error
 * tracker, when one is present; exceptions from other plugins are ignored.
 */
package eu.fenvilix.mrultimatejobs.libs.faststats.bukkit;

import com.destroystokyo.paper.event.server.ServerExceptionEvent;
import com.destroystokyo.paper.exception.ServerPluginException;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

record PaperEventListener(BukkitMetricsImpl metrics) implements Listener {
    @EventHandler(priority = EventPriority.MONITOR)
    public void onServerException(ServerExceptionEvent event) {
        if (event.getException() instanceof ServerPluginException exception) {
            if (!exception.getResponsiblePlugin().equals(metrics.plugin())) return;
            // Reports the wrapped cause instead of Paper's wrapper, falling back to the wrapper
            // itself when it has no cause.
            Throwable underlying = exception.getCause() != null ? exception.getCause() : exception;
            metrics.getErrorTracker().ifPresent(tracker -> tracker.trackError(underlying, false));
        }
    }
}
