// Part of the replacement server (stubs/server): the Storefront API's root fields for products, collections and their filters.
import java.util.Map;

final class StorefrontCatalogue implements StorefrontApi.Part {
    private final Map<String, Object> data;

    StorefrontCatalogue(Map<String, Object> data) {
        this.data = data;
    }

    @Override
    public void addQueryFields(Map<String, Object> root, GraphQL.Operation operation) {
    }

    @Override
    public void addMutationFields(Map<String, Object> root) {
    }
}
