/*
 * Holds one piece of user feedback: a title, a body text and a float rating, all set once by the
 * constructor and only read afterwards.
 */
package feedback;

public class Comment {

    private String title;
    private String body;
    private float rating;

    public Comment( String title, String body, float rating ) {
        this.title = title;
        this.body = body;
        this.rating = rating;
    }

    public String getBody() {
        return body;
    }

    public String getTitle() {
        return title;
    }

    public float getRating() { return rating; }
}
