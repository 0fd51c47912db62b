/*
 * Pairs a factory for a multiple-selection builder with a factory for a single-selection builder.
 */
package chooser;

/**
 * Chooses between a multiple-selection and a single-selection builder.
 */
public interface Chooser<Multiple, Single> {

    Multiple multipleChoice();

    Single singleChoice();
}
