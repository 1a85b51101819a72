// Part of the replacement server (stubs/server): the Storefront API's root fields for customers, their addresses and orders.
import java.util.Map;

final class StorefrontCustomer implements StorefrontApi.Part {
    private final Map<String, Object> data;

    StorefrontCustomer(Map<String, Object> data) {
        this.data = data;
    }

    @Override
    public void addQueryFields(Map<String, Object> root, GraphQL.Operation operation) {
    }

    @Override
    public void addMutationFields(Map<String, Object> root) {
    }
}
