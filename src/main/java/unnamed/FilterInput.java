package unnamed;

/** An input of a filter. */
public class FilterInput {
}
