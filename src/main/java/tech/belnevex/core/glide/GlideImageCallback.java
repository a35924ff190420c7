package tech.belnevex.core.glide;

/** Told the tag that now marks the placeholder view, once an image loader has replaced it. */
public interface GlideImageCallback {
    void setPlaceholderTag(Object tag);
}
