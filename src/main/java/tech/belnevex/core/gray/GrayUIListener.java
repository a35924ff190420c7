package tech.belnevex.core.gray;

/** Told of each stage about to open while the engine runs in gray mode. */
public interface GrayUIListener {
    void onShowGrayUI(String stageName);
}
