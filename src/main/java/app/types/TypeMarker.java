package app.types;

/**
 * Marker type carrying two type parameters.
 */
public interface TypeMarker<P, Q> {}
