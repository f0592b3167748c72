package app.notch;

/** Base of lookup keys; identity equality unless a subclass says otherwise (see DefaultKey). */
public abstract class BaseKey {
}
