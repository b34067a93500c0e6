package unnamed;

/** A length: a plain number, or a percentage (value 50 with percent true is "50%"). */
public final class SvgLength {
    public final double value;
    public final boolean percent;

    public SvgLength(double value, boolean percent) {
        this.value = value;
        this.percent = percent;
    }
}
