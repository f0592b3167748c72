package siripanel;

import android.view.View;

import app.notch.SiriSettings;

import cook.siri.CookSiriAiActivity;

/** Binds the orb style presets (glass, edge, dual) of the Siri AI screen and marks the stored one. */
public final class OrbPresetBinder {
    private static final String[] STYLES = {"glass", "edge", "dual"};
    private static final String[] ROWS = {"cookSiriAiStyleGlass", "cookSiriAiStyleEdge", "cookSiriAiStyleDual"};

    private OrbPresetBinder() {
    }

    public static void bind(CookSiriAiActivity activity, OrbSettingsPanel panel) {
        for (int i = 0; i < ROWS.length; i++) {
            final String style = STYLES[i];
            panel.bindClick(ROWS[i], v -> {
                SiriSettings.getSiriPreferences(activity).edit().putString("siri_style", style).apply();
                refresh(panel);
                panel.refreshOverlay();
            });
        }
        refresh(panel);
    }

    /** Ticks the stored style; the edge module shows for edge and dual, the glass modules for all but edge. */
    public static void refresh(OrbSettingsPanel panel) {
        String style = SiriSettings.getSiriStyle(panel.activity);
        boolean edge = "edge".equals(style);
        boolean dual = "dual".equals(style);
        panel.setTick(OrbSettingsPanel.asImageView(panel.findView("cookSiriAiStyleGlassTick")), !edge && !dual);
        panel.setTick(OrbSettingsPanel.asImageView(panel.findView("cookSiriAiStyleEdgeTick")), edge);
        panel.setTick(OrbSettingsPanel.asImageView(panel.findView("cookSiriAiStyleDualTick")), dual);
        setVisible(panel.findView("cookSiriAiEdgeModule"), edge || dual);
        setVisible(panel.findView("cookSiriAiGlassModules"), !edge);
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
