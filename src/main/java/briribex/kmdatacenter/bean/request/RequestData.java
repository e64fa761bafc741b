package briribex.kmdatacenter.bean.request;

/**
 * The "data" member of a request body: the resource type and its attributes.
 */
class RequestData<A> {
    private final String type;
    private final A attributes;

    RequestData(String type, A attributes) {
        this.type = type;
        this.attributes = attributes;
    }
}
