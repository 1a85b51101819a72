package ecommerce.plobalapps.shopify.common;

/**
 * Marker interface that RequestHandler implements; it declares no members.
 */
public interface Config {
}
