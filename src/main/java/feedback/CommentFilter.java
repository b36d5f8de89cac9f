/*
 * Contract for a named test that decides whether a given Comment matches.
 */
package feedback;

public interface CommentFilter {

    String getName();

    boolean matches( Comment comment);
}
