package markup.node;

public class Link extends Node {


    public String title;
    public String destination;


    public Link() {
    }

    /**
     * Arguments come destination first, then title, while the fields are declared the other way
     * round.
     */
    public Link(String destination, String title) {
        this.title = title;
        this.destination = destination;
    }

    @Override
    public String getDisplayText() {
        // Only the destination is shown. The title never appears in toString.
        return "destination=" + destination;
    }

    /**
     * Get the destination of the link.
     */
    public String getDestination() {
        return destination;
    }

    /**
     * Get the title of the link.
     */
    public String getTitle() {
        return title;
    }
}
