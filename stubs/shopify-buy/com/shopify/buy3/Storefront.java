// Stand-in for the Shopify Buy SDK (not served), written from this project's callers: the
// Storefront API's query builders, which append GraphQL text, its response types, which read the
// JSON answer, and its input types and enums.
package com.shopify.buy3;

import com.google.gson.JsonObject;
import com.shopify.graphql.support.AbstractQuery;
import com.shopify.graphql.support.AbstractResponse;
import com.shopify.graphql.support.Input;
import com.shopify.graphql.support.InputObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Storefront {

    public static QueryRootQuery query(List<InContextDirective> directives, QueryRootQueryDefinition definition) {
        StringBuilder queryString = new StringBuilder("query");
        for (InContextDirective directive : directives) {
            directive.appendTo(queryString);
        }
        queryString.append('{');
        QueryRootQuery query = new QueryRootQuery(queryString);
        definition.define(query);
        queryString.append('}');
        return query;
    }

    public static MutationQuery mutation(MutationQueryDefinition definition) {
        StringBuilder queryString = new StringBuilder("mutation{");
        MutationQuery query = new MutationQuery(queryString);
        definition.define(query);
        queryString.append('}');
        return query;
    }

    public interface QueryRootQueryDefinition {
        void define(QueryRootQuery query);
    }

    public static class QueryRootQuery extends AbstractQuery<QueryRootQuery> {
        QueryRootQuery(StringBuilder queryString) {
            super(queryString);
        }

        public QueryRootQuery localization(LocalizationQueryDefinition definition) {
            startSelection("localization", "", () -> definition.define(new LocalizationQuery(_queryBuilder)));
            return this;
        }

        // -- query fields: catalogue

        public QueryRootQuery products(ProductsArgumentsDefinition argumentsDefinition, ProductConnectionQueryDefinition definition) {
            ProductsArguments arguments = new ProductsArguments();
            argumentsDefinition.define(arguments);
            startSelection("products", AbstractQuery.arguments(arguments.arguments), () -> definition.define(new ProductConnectionQuery(_queryBuilder)));
            return this;
        }

        public QueryRootQuery collection(CollectionArgumentsDefinition argumentsDefinition, CollectionQueryDefinition definition) {
            CollectionArguments arguments = new CollectionArguments();
            argumentsDefinition.define(arguments);
            startSelection("collection", AbstractQuery.arguments(arguments.arguments), () -> definition.define(new CollectionQuery(_queryBuilder)));
            return this;
        }

        public QueryRootQuery collections(CollectionsArgumentsDefinition argumentsDefinition, CollectionConnectionQueryDefinition definition) {
            CollectionsArguments arguments = new CollectionsArguments();
            argumentsDefinition.define(arguments);
            startSelection("collections", AbstractQuery.arguments(arguments.arguments), () -> definition.define(new CollectionConnectionQuery(_queryBuilder)));
            return this;
        }

        // -- query fields: content

        public QueryRootQuery shop(ShopQueryDefinition definition) {
            startSelection("shop", "", () -> definition.define(new ShopQuery(_queryBuilder)));
            return this;
        }

        public QueryRootQuery pages(PagesArgumentsDefinition argumentsDefinition, PageConnectionQueryDefinition definition) {
            PagesArguments arguments = new PagesArguments();
            argumentsDefinition.define(arguments);
            startSelection("pages", AbstractQuery.arguments(arguments.arguments),
                    () -> definition.define(new PageConnectionQuery(_queryBuilder)));
            return this;
        }

        // -- query fields: checkout and cart

        public QueryRootQuery cart(com.shopify.graphql.support.ID id, CartQueryDefinition definition) {
            startSelection("cart", AbstractQuery.arguments(args("id", id)), () -> definition.define(new CartQuery(_queryBuilder)));
            return this;
        }
        // -- query fields: customer

        public QueryRootQuery customer(String customerAccessToken, CustomerQueryDefinition definition) {
            startSelection("customer", arguments(Map.of("customerAccessToken", customerAccessToken)),
                    () -> definition.define(new CustomerQuery(_queryBuilder)));
            return this;
        }
    }

    public static class QueryRoot extends AbstractResponse {
        public QueryRoot(JsonObject fields) {
            super(fields);
        }

        public Localization getLocalization() {
            return getObject("localization", Localization::new);
        }

        // -- query answers: catalogue

        public ProductConnection getProducts() {
            return getObject("products", ProductConnection::new);
        }

        public Collection getCollection() {
            return getObject("collection", Collection::new);
        }

        public CollectionConnection getCollections() {
            return getObject("collections", CollectionConnection::new);
        }

        // -- query answers: content

        public Shop getShop() {
            return getObject("shop", Shop::new);
        }

        public PageConnection getPages() {
            return getObject("pages", PageConnection::new);
        }

        // -- query answers: checkout and cart

        public Cart getCart() {
            return getObject("cart", Cart::new);
        }
        // -- query answers: customer

        public Customer getCustomer() {
            return getObject("customer", Customer::new);
        }
    }

    public interface MutationQueryDefinition {
        void define(MutationQuery query);
    }

    public static class MutationQuery extends AbstractQuery<MutationQuery> {
        MutationQuery(StringBuilder queryString) {
            super(queryString);
        }

        // -- mutation fields: checkout and cart

        public MutationQuery cartCreate(CartInput input, CartPayloadQueryDefinition definition) {
            return cartField("cartCreate", args("input", input), definition);
        }

        public MutationQuery cartLinesAdd(com.shopify.graphql.support.ID cartId, List<CartLineInput> lines, CartPayloadQueryDefinition definition) {
            return cartField("cartLinesAdd", args("cartId", cartId, "lines", lines), definition);
        }

        public MutationQuery cartLinesUpdate(com.shopify.graphql.support.ID cartId, List<CartLineUpdateInput> lines, CartPayloadQueryDefinition definition) {
            return cartField("cartLinesUpdate", args("cartId", cartId, "lines", lines), definition);
        }

        public MutationQuery cartLinesRemove(com.shopify.graphql.support.ID cartId, List<com.shopify.graphql.support.ID> lineIds, CartPayloadQueryDefinition definition) {
            return cartField("cartLinesRemove", args("cartId", cartId, "lineIds", lineIds), definition);
        }

        public MutationQuery checkoutCreate(CheckoutCreateInput input, CheckoutPayloadQueryDefinition definition) {
            return checkoutField("checkoutCreate", args("input", input), definition);
        }

        public MutationQuery checkoutLineItemsReplace(List<CheckoutLineItemInput> lineItems, com.shopify.graphql.support.ID checkoutId,
                                                      CheckoutPayloadQueryDefinition definition) {
            return checkoutField("checkoutLineItemsReplace", args("lineItems", lineItems, "checkoutId", checkoutId), definition);
        }

        public MutationQuery checkoutShippingAddressUpdateV2(MailingAddressInput shippingAddress, com.shopify.graphql.support.ID checkoutId,
                                                             CheckoutPayloadQueryDefinition definition) {
            return checkoutField("checkoutShippingAddressUpdateV2",
                    args("shippingAddress", shippingAddress, "checkoutId", checkoutId), definition);
        }

        public MutationQuery checkoutAttributesUpdateV2(com.shopify.graphql.support.ID checkoutId, CheckoutAttributesUpdateV2Input input,
                                                        CheckoutPayloadQueryDefinition definition) {
            return checkoutField("checkoutAttributesUpdateV2", args("checkoutId", checkoutId, "input", input), definition);
        }

        public MutationQuery checkoutDiscountCodeApplyV2(String discountCode, com.shopify.graphql.support.ID checkoutId,
                                                         CheckoutPayloadQueryDefinition definition) {
            return checkoutField("checkoutDiscountCodeApplyV2", args("discountCode", discountCode, "checkoutId", checkoutId), definition);
        }

        public MutationQuery checkoutDiscountCodeRemove(com.shopify.graphql.support.ID checkoutId, CheckoutPayloadQueryDefinition definition) {
            return checkoutField("checkoutDiscountCodeRemove", args("checkoutId", checkoutId), definition);
        }

        public MutationQuery checkoutGiftCardsAppend(List<String> giftCardCodes, com.shopify.graphql.support.ID checkoutId,
                                                     CheckoutPayloadQueryDefinition definition) {
            return checkoutField("checkoutGiftCardsAppend", args("giftCardCodes", giftCardCodes, "checkoutId", checkoutId), definition);
        }

        public MutationQuery checkoutGiftCardRemoveV2(com.shopify.graphql.support.ID appliedGiftCardId, com.shopify.graphql.support.ID checkoutId,
                                                      CheckoutPayloadQueryDefinition definition) {
            return checkoutField("checkoutGiftCardRemoveV2",
                    args("appliedGiftCardId", appliedGiftCardId, "checkoutId", checkoutId), definition);
        }

        public MutationQuery checkoutShippingLineUpdate(com.shopify.graphql.support.ID checkoutId, String shippingRateHandle,
                                                        CheckoutPayloadQueryDefinition definition) {
            return checkoutField("checkoutShippingLineUpdate",
                    args("checkoutId", checkoutId, "shippingRateHandle", shippingRateHandle), definition);
        }

        public MutationQuery checkoutCompleteWithTokenizedPaymentV3(com.shopify.graphql.support.ID checkoutId, TokenizedPaymentInputV3 payment,
                                                                    CheckoutPayloadQueryDefinition definition) {
            return checkoutField("checkoutCompleteWithTokenizedPaymentV3", args("checkoutId", checkoutId, "payment", payment), definition);
        }

        public MutationQuery checkoutCompleteWithCreditCardV2(com.shopify.graphql.support.ID checkoutId, CreditCardPaymentInputV2 payment,
                                                              CheckoutPayloadQueryDefinition definition) {
            return checkoutField("checkoutCompleteWithCreditCardV2", args("checkoutId", checkoutId, "payment", payment), definition);
        }

        private MutationQuery cartField(String name, Map<String, Object> arguments, CartPayloadQueryDefinition definition) {
            startSelection(name, AbstractQuery.arguments(arguments), () -> definition.define(new CartPayloadQuery(_queryBuilder)));
            return this;
        }

        private MutationQuery checkoutField(String name, Map<String, Object> arguments, CheckoutPayloadQueryDefinition definition) {
            startSelection(name, AbstractQuery.arguments(arguments), () -> definition.define(new CheckoutPayloadQuery(_queryBuilder)));
            return this;
        }
        // -- mutation fields: customer

        public MutationQuery customerAccessTokenCreate(CustomerAccessTokenCreateInput input,
                                                       CustomerAccessTokenCreatePayloadQueryDefinition definition) {
            startSelection("customerAccessTokenCreate", arguments(Map.of("input", input)),
                    () -> definition.define(new CustomerAccessTokenCreatePayloadQuery(_queryBuilder)));
            return this;
        }

        public MutationQuery customerAccessTokenRenew(String customerAccessToken,
                                                      CustomerAccessTokenRenewPayloadQueryDefinition definition) {
            startSelection("customerAccessTokenRenew", arguments(Map.of("customerAccessToken", customerAccessToken)),
                    () -> definition.define(new CustomerAccessTokenRenewPayloadQuery(_queryBuilder)));
            return this;
        }

        public MutationQuery customerCreate(CustomerCreateInput input, CustomerCreatePayloadQueryDefinition definition) {
            startSelection("customerCreate", arguments(Map.of("input", input)),
                    () -> definition.define(new CustomerCreatePayloadQuery(_queryBuilder)));
            return this;
        }

        public MutationQuery customerRecover(String email, CustomerRecoverPayloadQueryDefinition definition) {
            startSelection("customerRecover", arguments(Map.of("email", email)),
                    () -> definition.define(new CustomerRecoverPayloadQuery(_queryBuilder)));
            return this;
        }

        public MutationQuery customerAddressCreate(String customerAccessToken, MailingAddressInput address,
                                                   CustomerAddressCreatePayloadQueryDefinition definition) {
            Map<String, Object> arguments = new LinkedHashMap<>();
            arguments.put("customerAccessToken", customerAccessToken);
            arguments.put("address", address);
            startSelection("customerAddressCreate", arguments(arguments),
                    () -> definition.define(new CustomerAddressCreatePayloadQuery(_queryBuilder)));
            return this;
        }

        public MutationQuery customerAddressUpdate(String customerAccessToken, com.shopify.graphql.support.ID id,
                                                   MailingAddressInput address,
                                                   CustomerAddressUpdatePayloadQueryDefinition definition) {
            Map<String, Object> arguments = new LinkedHashMap<>();
            arguments.put("customerAccessToken", customerAccessToken);
            arguments.put("id", id);
            arguments.put("address", address);
            startSelection("customerAddressUpdate", arguments(arguments),
                    () -> definition.define(new CustomerAddressUpdatePayloadQuery(_queryBuilder)));
            return this;
        }

        public MutationQuery customerAddressDelete(com.shopify.graphql.support.ID id, String customerAccessToken,
                                                   CustomerAddressDeletePayloadQueryDefinition definition) {
            Map<String, Object> arguments = new LinkedHashMap<>();
            arguments.put("id", id);
            arguments.put("customerAccessToken", customerAccessToken);
            startSelection("customerAddressDelete", arguments(arguments),
                    () -> definition.define(new CustomerAddressDeletePayloadQuery(_queryBuilder)));
            return this;
        }

        public MutationQuery customerDefaultAddressUpdate(String customerAccessToken, com.shopify.graphql.support.ID addressId,
                                                          CustomerDefaultAddressUpdatePayloadQueryDefinition definition) {
            Map<String, Object> arguments = new LinkedHashMap<>();
            arguments.put("customerAccessToken", customerAccessToken);
            arguments.put("addressId", addressId);
            startSelection("customerDefaultAddressUpdate", arguments(arguments),
                    () -> definition.define(new CustomerDefaultAddressUpdatePayloadQuery(_queryBuilder)));
            return this;
        }
    }

    public static class Mutation extends AbstractResponse {
        public Mutation(JsonObject fields) {
            super(fields);
        }

        // -- mutation answers: checkout and cart

        public CartPayload getCartCreate() {
            return getObject("cartCreate", CartPayload::new);
        }

        public CartPayload getCartLinesAdd() {
            return getObject("cartLinesAdd", CartPayload::new);
        }

        public CartPayload getCartLinesUpdate() {
            return getObject("cartLinesUpdate", CartPayload::new);
        }

        public CartPayload getCartLinesRemove() {
            return getObject("cartLinesRemove", CartPayload::new);
        }

        public CheckoutPayload getCheckoutCreate() {
            return getObject("checkoutCreate", CheckoutPayload::new);
        }

        public CheckoutPayload getCheckoutLineItemsReplace() {
            return getObject("checkoutLineItemsReplace", CheckoutPayload::new);
        }

        public CheckoutPayload getCheckoutShippingAddressUpdateV2() {
            return getObject("checkoutShippingAddressUpdateV2", CheckoutPayload::new);
        }

        public CheckoutPayload getCheckoutAttributesUpdateV2() {
            return getObject("checkoutAttributesUpdateV2", CheckoutPayload::new);
        }

        public CheckoutPayload getCheckoutDiscountCodeApplyV2() {
            return getObject("checkoutDiscountCodeApplyV2", CheckoutPayload::new);
        }

        public CheckoutPayload getCheckoutDiscountCodeRemove() {
            return getObject("checkoutDiscountCodeRemove", CheckoutPayload::new);
        }

        public CheckoutPayload getCheckoutGiftCardsAppend() {
            return getObject("checkoutGiftCardsAppend", CheckoutPayload::new);
        }

        public CheckoutPayload getCheckoutGiftCardRemoveV2() {
            return getObject("checkoutGiftCardRemoveV2", CheckoutPayload::new);
        }

        public CheckoutPayload getCheckoutShippingLineUpdate() {
            return getObject("checkoutShippingLineUpdate", CheckoutPayload::new);
        }

        public CheckoutPayload getCheckoutCompleteWithTokenizedPaymentV3() {
            return getObject("checkoutCompleteWithTokenizedPaymentV3", CheckoutPayload::new);
        }

        public CheckoutPayload getCheckoutCompleteWithCreditCardV2() {
            return getObject("checkoutCompleteWithCreditCardV2", CheckoutPayload::new);
        }
        // -- mutation answers: customer

        public CustomerAccessTokenCreatePayload getCustomerAccessTokenCreate() {
            return getObject("customerAccessTokenCreate", CustomerAccessTokenCreatePayload::new);
        }

        public CustomerAccessTokenRenewPayload getCustomerAccessTokenRenew() {
            return getObject("customerAccessTokenRenew", CustomerAccessTokenRenewPayload::new);
        }

        public CustomerCreatePayload getCustomerCreate() {
            return getObject("customerCreate", CustomerCreatePayload::new);
        }

        public CustomerRecoverPayload getCustomerRecover() {
            return getObject("customerRecover", CustomerRecoverPayload::new);
        }

        public CustomerAddressCreatePayload getCustomerAddressCreate() {
            return getObject("customerAddressCreate", CustomerAddressCreatePayload::new);
        }

        public CustomerAddressUpdatePayload getCustomerAddressUpdate() {
            return getObject("customerAddressUpdate", CustomerAddressUpdatePayload::new);
        }

        public CustomerAddressDeletePayload getCustomerAddressDelete() {
            return getObject("customerAddressDelete", CustomerAddressDeletePayload::new);
        }

        public CustomerDefaultAddressUpdatePayload getCustomerDefaultAddressUpdate() {
            return getObject("customerDefaultAddressUpdate", CustomerDefaultAddressUpdatePayload::new);
        }
    }

    /** The @inContext directive: the country the answer is given for. */
    public static class InContextDirective {
        private CountryCode country;

        public CountryCode getCountry() {
            return country;
        }

        public void setCountry(CountryCode country) {
            this.country = country;
        }

        void appendTo(StringBuilder out) {
            out.append("@inContext(country:").append(country).append(')');
        }
    }

    public interface LocalizationQueryDefinition {
        void define(LocalizationQuery query);
    }

    public static class LocalizationQuery extends AbstractQuery<LocalizationQuery> {
        LocalizationQuery(StringBuilder queryString) {
            super(queryString);
        }

        public LocalizationQuery availableCountries(CountryQueryDefinition definition) {
            startSelection("availableCountries", "", () -> definition.define(new CountryQuery(_queryBuilder)));
            return this;
        }

        public LocalizationQuery country(CountryQueryDefinition definition) {
            startSelection("country", "", () -> definition.define(new CountryQuery(_queryBuilder)));
            return this;
        }
    }

    public static class Localization extends AbstractResponse {
        public Localization(JsonObject fields) {
            super(fields);
        }

        public List<Country> getAvailableCountries() {
            return getList("availableCountries", Country::new);
        }

        public Country getCountry() {
            return getObject("country", Country::new);
        }
    }

    public interface CountryQueryDefinition {
        void define(CountryQuery query);
    }

    public static class CountryQuery extends AbstractQuery<CountryQuery> {
        CountryQuery(StringBuilder queryString) {
            super(queryString);
        }

        public CountryQuery currency(CurrencyQueryDefinition definition) {
            startSelection("currency", "", () -> definition.define(new CurrencyQuery(_queryBuilder)));
            return this;
        }

        public CountryQuery name() {
            startField("name");
            return this;
        }

        public CountryQuery isoCode() {
            startField("isoCode");
            return this;
        }

        public CountryQuery unitSystem() {
            startField("unitSystem");
            return this;
        }
    }

    public static class Country extends AbstractResponse {
        public Country(JsonObject fields) {
            super(fields);
        }

        public Currency getCurrency() {
            return getObject("currency", Currency::new);
        }

        public String getName() {
            return getString("name");
        }

        public CountryCode getIsoCode() {
            // An unknown code gives null here because CountryCode.fromGraphQl returns null, while
            // the SDK's generated enums map an unknown code to UNKNOWN_VALUE.
            return CountryCode.fromGraphQl(getString("isoCode"));
        }

        public UnitSystem getUnitSystem() {
            String unitSystem = getString("unitSystem");
            // A value outside this enum throws IllegalArgumentException in this stub, where the
            // SDK's generated enum maps it to UNKNOWN_VALUE.
            return unitSystem == null ? null : UnitSystem.valueOf(unitSystem);
        }
    }

    public interface CurrencyQueryDefinition {
        void define(CurrencyQuery query);
    }

    public static class CurrencyQuery extends AbstractQuery<CurrencyQuery> {
        CurrencyQuery(StringBuilder queryString) {
            super(queryString);
        }

        public CurrencyQuery isoCode() {
            startField("isoCode");
            return this;
        }

        public CurrencyQuery name() {
            startField("name");
            return this;
        }

        public CurrencyQuery symbol() {
            startField("symbol");
            return this;
        }
    }

    public static class Currency extends AbstractResponse {
        public Currency(JsonObject fields) {
            super(fields);
        }

        public CurrencyCode getIsoCode() {
            return CurrencyCode.fromGraphQl(getString("isoCode"));
        }

        public String getName() {
            return getString("name");
        }

        public String getSymbol() {
            return getString("symbol");
        }
    }

    /** ISO 3166 country codes; fromGraphQl answers null for a code that is not one. */
    public enum CountryCode {
        AD, AE, AF, AG, AI, AL, AM, AO, AQ, AR, AS, AT, AU, AW, AX, AZ, BA, BB, BD, BE, BF, BG,
        BH, BI, BJ, BL, BM, BN, BO, BQ, BR, BS, BT, BV, BW, BY, BZ, CA, CC, CD, CF, CG, CH, CI,
        CK, CL, CM, CN, CO, CR, CU, CV, CW, CX, CY, CZ, DE, DJ, DK, DM, DO, DZ, EC, EE, EG, EH,
        ER, ES, ET, FI, FJ, FK, FM, FO, FR, GA, GB, GD, GE, GF, GG, GH, GI, GL, GM, GN, GP, GQ,
        GR, GS, GT, GU, GW, GY, HK, HM, HN, HR, HT, HU, ID, IE, IL, IM, IN, IO, IQ, IR, IS, IT,
        JE, JM, JO, JP, KE, KG, KH, KI, KM, KN, KP, KR, KW, KY, KZ, LA, LB, LC, LI, LK, LR, LS,
        LT, LU, LV, LY, MA, MC, MD, ME, MF, MG, MH, MK, ML, MM, MN, MO, MP, MQ, MR, MS, MT, MU,
        MV, MW, MX, MY, MZ, NA, NC, NE, NF, NG, NI, NL, NO, NP, NR, NU, NZ, OM, PA, PE, PF, PG,
        PH, PK, PL, PM, PN, PR, PS, PT, PW, PY, QA, RE, RO, RS, RU, RW, SA, SB, SC, SD, SE, SG,
        SH, SI, SJ, SK, SL, SM, SN, SO, SR, SS, ST, SV, SX, SY, SZ, TC, TD, TF, TG, TH, TJ, TK,
        TL, TM, TN, TO, TR, TT, TV, TW, TZ, UA, UG, UM, US, UY, UZ, VA, VC, VE, VG, VI, VN, VU,
        WF, WS, YE, YT, ZA, ZM, ZW;

        /**
         * In this stub, both null and an unknown code give null, because the loop finds no match.
         * The SDK's generated fromGraphQl gives null only for null and maps any other unknown code
         * to UNKNOWN_VALUE, a constant this enum lacks.
         */
        public static CountryCode fromGraphQl(String code) {
            for (CountryCode value : values()) {
                if (value.name().equals(code)) {
                    return value;
                }
            }
            return null;
        }
    }

    /** ISO 4217 currency codes; fromGraphQl answers null for a code that is not one. */
    public enum CurrencyCode {
        ADP, AED, AFA, AFN, ALL, AMD, ANG, AOA, ARS, ATS, AUD, AWG, AYM, AZM, AZN, BAM, BBD,
        BDT, BEF, BGL, BGN, BHD, BIF, BMD, BND, BOB, BOV, BRL, BSD, BTN, BWP, BYB, BYN, BYR,
        BZD, CAD, CDF, CHE, CHF, CHW, CLF, CLP, CNY, COP, COU, CRC, CSD, CUC, CUP, CVE, CYP,
        CZK, DEM, DJF, DKK, DOP, DZD, EEK, EGP, ERN, ESP, ETB, EUR, FIM, FJD, FKP, FRF, GBP,
        GEL, GHC, GHS, GIP, GMD, GNF, GRD, GTQ, GWP, GYD, HKD, HNL, HRK, HTG, HUF, IDR, IEP,
        ILS, INR, IQD, IRR, ISK, ITL, JMD, JOD, JPY, KES, KGS, KHR, KMF, KPW, KRW, KWD, KYD,
        KZT, LAK, LBP, LKR, LRD, LSL, LTL, LUF, LVL, LYD, MAD, MDL, MGA, MGF, MKD, MMK, MNT,
        MOP, MRO, MRU, MTL, MUR, MVR, MWK, MXN, MXV, MYR, MZM, MZN, NAD, NGN, NIO, NLG, NOK,
        NPR, NZD, OMR, PAB, PEN, PGK, PHP, PKR, PLN, PTE, PYG, QAR, ROL, RON, RSD, RUB, RUR,
        RWF, SAR, SBD, SCR, SDD, SDG, SEK, SGD, SHP, SIT, SKK, SLE, SLL, SOS, SRD, SRG, SSP,
        STD, STN, SVC, SYP, SZL, THB, TJS, TMM, TMT, TND, TOP, TPE, TRL, TRY, TTD, TWD, TZS,
        UAH, UGX, USD, USN, USS, UYI, UYU, UZS, VEB, VED, VEF, VES, VND, VUV, WST, XAF, XAG,
        XAU, XBA, XBB, XBC, XBD, XCD, XCG, XDR, XFO, XFU, XOF, XPD, XPF, XPT, XSU, XTS, XUA,
        XXX, YER, YUM, ZAR, ZMK, ZMW, ZWD, ZWG, ZWL, ZWN, ZWR;

        /**
         * As with CountryCode, an unknown code gives null here, not the UNKNOWN_VALUE the SDK's
         * generated enum returns.
         */
        public static CurrencyCode fromGraphQl(String code) {
            for (CurrencyCode value : values()) {
                if (value.name().equals(code)) {
                    return value;
                }
            }
            return null;
        }
    }

    public enum UnitSystem {
        IMPERIAL_SYSTEM, METRIC_SYSTEM
    }

    public interface ImageQueryDefinition {
        void define(ImageQuery query);
    }

    public static class ImageQuery extends AbstractQuery<ImageQuery> {
        ImageQuery(StringBuilder queryString) {
            super(queryString);
        }

        public ImageQuery id() {
            startField("id");
            return this;
        }

        public ImageQuery url(UrlArgumentsDefinition argumentsDefinition) {
            UrlArguments arguments = new UrlArguments();
            argumentsDefinition.define(arguments);
            startField("url" + AbstractQuery.arguments(arguments.arguments));
            return this;
        }

        public ImageQuery altText() {
            startField("altText");
            return this;
        }

        public ImageQuery originalSrc() {
            startField("originalSrc");
            return this;
        }
    }

    public interface UrlArgumentsDefinition {
        void define(UrlArguments arguments);
    }

    public static class UrlArguments {
        final Map<String, Object> arguments = new LinkedHashMap<>();

        public UrlArguments transform(ImageTransformInput value) {
            arguments.put("transform", value);
            return this;
        }
    }

    public static class ImageTransformInput extends InputObject {
        public ImageTransformInput setCrop(CropRegion crop) {
            put("crop", crop);
            return this;
        }

        public ImageTransformInput setScale(Integer scale) {
            put("scale", scale);
            return this;
        }

        public ImageTransformInput setMaxHeight(Integer maxHeight) {
            put("maxHeight", maxHeight);
            return this;
        }

        public ImageTransformInput setMaxWidth(Integer maxWidth) {
            put("maxWidth", maxWidth);
            return this;
        }
    }

    public enum CropRegion {
        BOTTOM, CENTER, LEFT, RIGHT, TOP
    }

    public interface CheckoutQueryDefinition {
        void define(CheckoutQuery query);
    }

    public static class CheckoutQuery extends AbstractQuery<CheckoutQuery> {
        /**
         * This stub selects id only when id() is called; in the SDK, the query class of a Node
         * type such as Checkout selects id in its constructor.
         */
        CheckoutQuery(StringBuilder queryString) {
            super(queryString);
        }

        public CheckoutQuery id() {
            return field("id");
        }

        public CheckoutQuery webUrl() {
            return field("webUrl");
        }

        public CheckoutQuery currencyCode() {
            return field("currencyCode");
        }

        public CheckoutQuery subtotalPrice() {
            return field("subtotalPrice");
        }

        public CheckoutQuery totalTax() {
            return field("totalTax");
        }

        public CheckoutQuery totalPrice() {
            return field("totalPrice");
        }

        public CheckoutQuery paymentDue() {
            return field("paymentDue");
        }

        public CheckoutQuery requiresShipping() {
            return field("requiresShipping");
        }

        public CheckoutQuery email() {
            return field("email");
        }

        public CheckoutQuery note() {
            return field("note");
        }

        public CheckoutQuery shippingAddress(CheckoutAddressQueryDefinition definition) {
            startSelection("shippingAddress", "", () -> definition.define(new CheckoutAddressQuery(_queryBuilder)));
            return this;
        }

        public CheckoutQuery shippingLine(ShippingRateQueryDefinition definition) {
            startSelection("shippingLine", "", () -> definition.define(new ShippingRateQuery(_queryBuilder)));
            return this;
        }

        /** availableShippingRates{ready shippingRates{...}}: the rates are null until ready. */
        public CheckoutQuery availableShippingRates(ShippingRateQueryDefinition definition) {
            // In the SDK this method takes a definition of the whole AvailableShippingRates
            // selection; this stub always writes ready itself and lets the caller define only the
            // selection inside shippingRates.
            startSelection("availableShippingRates", "", () -> {
                _queryBuilder.append("ready,shippingRates{");
                definition.define(new ShippingRateQuery(_queryBuilder));
                _queryBuilder.append('}');
            });
            return this;
        }

        /** The first lines, as lineItems(first:){edges{node{...}}}. */
        public CheckoutQuery lineItems(int first, CheckoutLineItemQueryDefinition definition) {
            // In the SDK, lineItems takes an arguments definition and a connection definition, and
            // the caller writes edges and node; this stub takes first as a bare int and writes
            // edges{node{...}} itself.
            startSelection("lineItems", AbstractQuery.arguments(args("first", first)), () -> edges(_queryBuilder,
                    () -> definition.define(new CheckoutLineItemQuery(_queryBuilder))));
            return this;
        }

        public CheckoutQuery customAttributes(AttributeQueryDefinition definition) {
            startSelection("customAttributes", "", () -> definition.define(new AttributeQuery(_queryBuilder)));
            return this;
        }

        public CheckoutQuery appliedGiftCards(AppliedGiftCardQueryDefinition definition) {
            startSelection("appliedGiftCards", "", () -> definition.define(new AppliedGiftCardQuery(_queryBuilder)));
            return this;
        }

        private CheckoutQuery field(String name) {
            startField(name);
            return this;
        }
    }

    public static class MailingAddressInput extends InputObject {
        public MailingAddressInput setAddress1(String address1) {
            put("address1", address1);
            return this;
        }

        public MailingAddressInput setAddress2(String address2) {
            put("address2", address2);
            return this;
        }

        public MailingAddressInput setCity(String city) {
            put("city", city);
            return this;
        }

        public MailingAddressInput setCompany(String company) {
            put("company", company);
            return this;
        }

        public MailingAddressInput setCountry(String country) {
            put("country", country);
            return this;
        }

        public MailingAddressInput setFirstName(String firstName) {
            put("firstName", firstName);
            return this;
        }

        public MailingAddressInput setLastName(String lastName) {
            put("lastName", lastName);
            return this;
        }

        public MailingAddressInput setPhone(String phone) {
            put("phone", phone);
            return this;
        }

        public MailingAddressInput setProvince(String province) {
            put("province", province);
            return this;
        }

        public MailingAddressInput setZip(String zip) {
            put("zip", zip);
            return this;
        }
    }

    public static class MoneyInput extends InputObject {
        public MoneyInput(String amount, CurrencyCode currencyCode) {
            put("amount", amount);
            put("currencyCode", currencyCode);
        }
    }

    public enum PaymentTokenType {
        GOOGLE_PAY
    }

    public static class TokenizedPaymentInputV3 extends InputObject {
        public TokenizedPaymentInputV3(MoneyInput paymentAmount, String idempotencyKey,
                                       MailingAddressInput billingAddress, String paymentData,
                                       PaymentTokenType type) {
            put("paymentAmount", paymentAmount);
            put("idempotencyKey", idempotencyKey);
            put("billingAddress", billingAddress);
            put("paymentData", paymentData);
            put("type", type);
        }

        public TokenizedPaymentInputV3 setIdentifier(String identifier) {
            put("identifier", identifier);
            return this;
        }
    }

    public static class ProductFilter extends InputObject {
        public ProductFilter setAvailableInput(Input<Boolean> available) {
            put("available", available);
            return this;
        }

        public ProductFilter setProductTypeInput(Input<String> productType) {
            put("productType", productType);
            return this;
        }

        public ProductFilter setProductVendorInput(Input<String> productVendor) {
            put("productVendor", productVendor);
            return this;
        }

        public ProductFilter setVariantOptionInput(Input<VariantOptionFilter> variantOption) {
            put("variantOption", variantOption);
            return this;
        }

        public ProductFilter setPriceInput(Input<PriceRangeFilter> price) {
            put("price", price);
            return this;
        }

        public ProductFilter setProductMetafieldInput(Input<MetafieldFilter> productMetafield) {
            put("productMetafield", productMetafield);
            return this;
        }

        public ProductFilter setVariantMetafieldInput(Input<MetafieldFilter> variantMetafield) {
            put("variantMetafield", variantMetafield);
            return this;
        }
    }

    public static class VariantOptionFilter extends InputObject {
        public VariantOptionFilter(String name, String value) {
            put("name", name);
            put("value", value);
        }
    }

    public static class PriceRangeFilter extends InputObject {
        public PriceRangeFilter setMinInput(Input<Double> min) {
            put("min", min);
            return this;
        }

        public PriceRangeFilter setMaxInput(Input<Double> max) {
            put("max", max);
            return this;
        }
    }

    public static class MetafieldFilter extends InputObject {
        public MetafieldFilter(String namespace, String key, String value) {
            put("namespace", namespace);
            put("key", key);
            put("value", value);
        }
    }

    // ---- types: catalogue (products, collections, filters)

    /** The arguments of a paged field: first, after and reverse, and those its subclass adds. */
    public static class PageArguments<T extends PageArguments<T>> {
        final Map<String, Object> arguments = new LinkedHashMap<>();

        @SuppressWarnings("unchecked")
        T put(String name, Object value) {
            arguments.put(name, value);
            return (T) this;
        }

        public T first(Integer first) {
            return put("first", first);
        }

        public T after(String after) {
            return put("after", after);
        }

        public T reverse(Boolean reverse) {
            return put("reverse", reverse);
        }
    }

    public interface ProductsArgumentsDefinition {
        void define(ProductsArguments arguments);
    }

    public static class ProductsArguments extends PageArguments<ProductsArguments> {
        public ProductsArguments sortKey(ProductSortKeys sortKey) {
            return put("sortKey", sortKey);
        }

        public ProductsArguments query(String query) {
            return put("query", query);
        }
    }

    public interface CollectionArgumentsDefinition {
        void define(CollectionArguments arguments);
    }

    public static class CollectionArguments {
        final Map<String, Object> arguments = new LinkedHashMap<>();

        public CollectionArguments id(com.shopify.graphql.support.ID id) {
            arguments.put("id", id);
            return this;
        }

        public CollectionArguments handle(String handle) {
            arguments.put("handle", handle);
            return this;
        }
    }

    public interface CollectionsArgumentsDefinition {
        void define(CollectionsArguments arguments);
    }

    public static class CollectionsArguments extends PageArguments<CollectionsArguments> {
        public CollectionsArguments query(String query) {
            return put("query", query);
        }
    }

    public interface CollectionProductsArgumentsDefinition {
        void define(CollectionProductsArguments arguments);
    }

    public static class CollectionProductsArguments extends PageArguments<CollectionProductsArguments> {
        public CollectionProductsArguments sortKey(ProductCollectionSortKeys sortKey) {
            return put("sortKey", sortKey);
        }

        public CollectionProductsArguments filters(List<ProductFilter> filters) {
            return put("filters", filters);
        }
    }

    public enum ProductSortKeys {
        TITLE, PRODUCT_TYPE, VENDOR, UPDATED_AT, CREATED_AT, BEST_SELLING, PRICE, ID, RELEVANCE
    }

    public enum ProductCollectionSortKeys {
        TITLE, PRICE, BEST_SELLING, CREATED, ID, MANUAL, COLLECTION_DEFAULT, RELEVANCE
    }

    public enum FilterType {
        LIST, PRICE_RANGE, BOOLEAN
    }

    public interface ProductConnectionQueryDefinition {
        void define(ProductConnectionQuery query);
    }

    public static class ProductConnectionQuery extends AbstractQuery<ProductConnectionQuery> {
        ProductConnectionQuery(StringBuilder queryString) {
            super(queryString);
        }

        public ProductConnectionQuery edges(ProductEdgeQueryDefinition definition) {
            startSelection("edges", "", () -> definition.define(new ProductEdgeQuery(_queryBuilder)));
            return this;
        }

        public ProductConnectionQuery pageInfo(PageInfoQueryDefinition definition) {
            startSelection("pageInfo", "", () -> definition.define(new PageInfoQuery(_queryBuilder)));
            return this;
        }

        public ProductConnectionQuery filters(FilterQueryDefinition definition) {
            startSelection("filters", "", () -> definition.define(new FilterQuery(_queryBuilder)));
            return this;
        }
    }

    public static class ProductConnection extends AbstractResponse {
        public ProductConnection(JsonObject fields) {
            super(fields);
        }

        public List<ProductEdge> getEdges() {
            return getList("edges", ProductEdge::new);
        }

        public PageInfo getPageInfo() {
            return getObject("pageInfo", PageInfo::new);
        }

        public List<Filter> getFilters() {
            return getList("filters", Filter::new);
        }
    }

    public interface ProductEdgeQueryDefinition {
        void define(ProductEdgeQuery query);
    }

    public static class ProductEdgeQuery extends AbstractQuery<ProductEdgeQuery> {
        ProductEdgeQuery(StringBuilder queryString) {
            super(queryString);
        }

        public ProductEdgeQuery cursor() {
            startField("cursor");
            return this;
        }

        public ProductEdgeQuery node(ProductQueryDefinition definition) {
            startSelection("node", "", () -> definition.define(new ProductQuery(_queryBuilder)));
            return this;
        }
    }

    public static class ProductEdge extends AbstractResponse {
        public ProductEdge(JsonObject fields) {
            super(fields);
        }

        public String getCursor() {
            return getString("cursor");
        }

        public Product getNode() {
            return getObject("node", Product::new);
        }
    }

    public interface PageInfoQueryDefinition {
        void define(PageInfoQuery query);
    }

    public static class PageInfoQuery extends AbstractQuery<PageInfoQuery> {
        PageInfoQuery(StringBuilder queryString) {
            super(queryString);
        }

        public PageInfoQuery hasNextPage() {
            startField("hasNextPage");
            return this;
        }
    }

    public static class PageInfo extends AbstractResponse {
        public PageInfo(JsonObject fields) {
            super(fields);
        }

        public Boolean getHasNextPage() {
            return Boolean.valueOf(getString("hasNextPage"));
        }
    }

    public interface ProductQueryDefinition {
        void define(ProductQuery query);
    }

    public static class ProductQuery extends AbstractQuery<ProductQuery> {
        /**
         * This stub selects id only when id() is called; in the SDK, a Node type's query class
         * such as ProductQuery selects id in its constructor.
         */
        ProductQuery(StringBuilder queryString) {
            super(queryString);
        }

        private ProductQuery field(String name) {
            startField(name);
            return this;
        }

        public ProductQuery id() {
            return field("id");
        }

        public ProductQuery title() {
            return field("title");
        }

        public ProductQuery handle() {
            return field("handle");
        }

        public ProductQuery description() {
            return field("description");
        }

        public ProductQuery productType() {
            return field("productType");
        }

        public ProductQuery vendor() {
            return field("vendor");
        }

        public ProductQuery tags() {
            return field("tags");
        }

        public ProductQuery publishedAt() {
            return field("publishedAt");
        }

        public ProductQuery onlineStoreUrl() {
            return field("onlineStoreUrl");
        }

        public ProductQuery options(ProductOptionQueryDefinition definition) {
            startSelection("options", "", () -> definition.define(new ProductOptionQuery(_queryBuilder)));
            return this;
        }

        public ProductQuery images(int first, ImageConnectionQueryDefinition definition) {
            // The SDK's images takes an arguments definition (or none); this stub takes first
            // alone and writes it as literal argument text.
            startSelection("images", "(first:" + first + ")", () -> definition.define(new ImageConnectionQuery(_queryBuilder)));
            return this;
        }

        public ProductQuery variants(int first, ProductVariantConnectionQueryDefinition definition) {
            startSelection("variants", "(first:" + first + ")", () -> definition.define(new ProductVariantConnectionQuery(_queryBuilder)));
            return this;
        }

        public ProductQuery sellingPlanGroups(int first, SellingPlanGroupConnectionQueryDefinition definition) {
            startSelection("sellingPlanGroups", "(first:" + first + ")", () -> definition.define(new SellingPlanGroupConnectionQuery(_queryBuilder)));
            return this;
        }

        public ProductQuery metafields(int first, MetafieldConnectionQueryDefinition definition) {
            startSelection("metafields", "(first:" + first + ")", () -> definition.define(new MetafieldConnectionQuery(_queryBuilder)));
            return this;
        }
    }

    public static class Product extends AbstractResponse {
        public Product(JsonObject fields) {
            super(fields);
        }

        public com.shopify.graphql.support.ID getId() {
            return new com.shopify.graphql.support.ID(getString("id"));
        }

        public String getTitle() {
            return getString("title");
        }

        public String getHandle() {
            return getString("handle");
        }

        public String getDescription() {
            return getString("description");
        }

        public String getProductType() {
            return getString("productType");
        }

        public String getVendor() {
            return getString("vendor");
        }

        public List<String> getTags() {
            return stringList(fields, "tags");
        }

        public String getPublishedAt() {
            return getString("publishedAt");
        }

        public String getOnlineStoreUrl() {
            return getString("onlineStoreUrl");
        }

        public List<ProductOption> getOptions() {
            return getList("options", ProductOption::new);
        }

        public ImageConnection getImages() {
            return getObject("images", ImageConnection::new);
        }

        public ProductVariantConnection getVariants() {
            return getObject("variants", ProductVariantConnection::new);
        }

        public SellingPlanGroupConnection getSellingPlanGroups() {
            return getObject("sellingPlanGroups", SellingPlanGroupConnection::new);
        }

        public MetafieldConnection getMetafields() {
            return getObject("metafields", MetafieldConnection::new);
        }
    }

    /** The strings of a list field, or null when the answer lacks it. */
    static List<String> stringList(JsonObject fields, String name) {
        if (!fields.has(name) || fields.get(name).isJsonNull()) {
            return null;
        }
        List<String> strings = new java.util.ArrayList<>();
        for (com.google.gson.JsonElement item : fields.getAsJsonArray(name)) {
            strings.add(item.getAsString());
        }
        return strings;
    }

    public interface ProductOptionQueryDefinition {
        void define(ProductOptionQuery query);
    }

    public static class ProductOptionQuery extends AbstractQuery<ProductOptionQuery> {
        ProductOptionQuery(StringBuilder queryString) {
            super(queryString);
        }

        public ProductOptionQuery name() {
            startField("name");
            return this;
        }

        public ProductOptionQuery values() {
            startField("values");
            return this;
        }
    }

    public static class ProductOption extends AbstractResponse {
        public ProductOption(JsonObject fields) {
            super(fields);
        }

        public String getName() {
            return getString("name");
        }

        public List<String> getValues() {
            return stringList(fields, "values");
        }
    }

    public interface ImageConnectionQueryDefinition {
        void define(ImageConnectionQuery query);
    }

    public static class ImageConnectionQuery extends AbstractQuery<ImageConnectionQuery> {
        ImageConnectionQuery(StringBuilder queryString) {
            super(queryString);
        }

        public ImageConnectionQuery nodes(ImageQueryDefinition definition) {
            startSelection("nodes", "", () -> definition.define(new ImageQuery(_queryBuilder)));
            return this;
        }
    }

    public static class ImageConnection extends AbstractResponse {
        public ImageConnection(JsonObject fields) {
            super(fields);
        }

        public List<Image> getNodes() {
            return getList("nodes", Image::new);
        }
    }

    public static class Image extends AbstractResponse {
        public Image(JsonObject fields) {
            super(fields);
        }

        public com.shopify.graphql.support.ID getId() {
            return new com.shopify.graphql.support.ID(getString("id"));
        }

        public String getUrl() {
            return getString("url");
        }

        public String getAltText() {
            return getString("altText");
        }

        public String getOriginalSrc() {
            return getString("originalSrc");
        }
    }

    public interface ProductVariantConnectionQueryDefinition {
        void define(ProductVariantConnectionQuery query);
    }

    public static class ProductVariantConnectionQuery extends AbstractQuery<ProductVariantConnectionQuery> {
        ProductVariantConnectionQuery(StringBuilder queryString) {
            super(queryString);
        }

        public ProductVariantConnectionQuery nodes(ProductVariantQueryDefinition definition) {
            startSelection("nodes", "", () -> definition.define(new ProductVariantQuery(_queryBuilder)));
            return this;
        }
    }

    public static class ProductVariantConnection extends AbstractResponse {
        public ProductVariantConnection(JsonObject fields) {
            super(fields);
        }

        public List<ProductVariant> getNodes() {
            return getList("nodes", ProductVariant::new);
        }
    }

    public interface ProductVariantQueryDefinition {
        void define(ProductVariantQuery query);
    }

    public static class ProductVariantQuery extends AbstractQuery<ProductVariantQuery> {
        /**
         * The id is selected only through id() here, whereas the SDK's ProductVariantQuery
         * constructor selects it for the Node type.
         */
        ProductVariantQuery(StringBuilder queryString) {
            super(queryString);
        }

        private ProductVariantQuery field(String name) {
            startField(name);
            return this;
        }

        public ProductVariantQuery id() {
            return field("id");
        }

        public ProductVariantQuery title() {
            return field("title");
        }

        public ProductVariantQuery price() {
            return field("price");
        }

        public ProductVariantQuery compareAtPrice() {
            return field("compareAtPrice");
        }

        public ProductVariantQuery quantityAvailable() {
            return field("quantityAvailable");
        }

        public ProductVariantQuery availableForSale() {
            return field("availableForSale");
        }

        public ProductVariantQuery selectedOptions(SelectedOptionQueryDefinition definition) {
            startSelection("selectedOptions", "", () -> definition.define(new SelectedOptionQuery(_queryBuilder)));
            return this;
        }

        public ProductVariantQuery image(ImageQueryDefinition definition) {
            startSelection("image", "", () -> definition.define(new ImageQuery(_queryBuilder)));
            return this;
        }

        public ProductVariantQuery sellingPlanAllocations(int first, SellingPlanAllocationConnectionQueryDefinition definition) {
            startSelection("sellingPlanAllocations", "(first:" + first + ")", () -> definition.define(new SellingPlanAllocationConnectionQuery(_queryBuilder)));
            return this;
        }
    }

    public static class ProductVariant extends AbstractResponse {
        public ProductVariant(JsonObject fields) {
            super(fields);
        }

        public com.shopify.graphql.support.ID getId() {
            return new com.shopify.graphql.support.ID(getString("id"));
        }

        public String getTitle() {
            return getString("title");
        }

        /** The price as its decimal text, e.g. "499.00". */
        public String getPrice() {
            return getString("price");
        }

        /** The compare-at price as its decimal text, or null when there is none. */
        public String getCompareAtPrice() {
            return getString("compareAtPrice");
        }

        public Integer getQuantityAvailable() {
            String quantity = getString("quantityAvailable");
            return quantity == null ? null : Integer.valueOf(quantity);
        }

        public Boolean getAvailableForSale() {
            return Boolean.valueOf(getString("availableForSale"));
        }

        public List<SelectedOption> getSelectedOptions() {
            return getList("selectedOptions", SelectedOption::new);
        }

        public Image getImage() {
            return getObject("image", Image::new);
        }

        public SellingPlanAllocationConnection getSellingPlanAllocations() {
            return getObject("sellingPlanAllocations", SellingPlanAllocationConnection::new);
        }
    }

    public interface SellingPlanAllocationConnectionQueryDefinition {
        void define(SellingPlanAllocationConnectionQuery query);
    }

    public static class SellingPlanAllocationConnectionQuery extends AbstractQuery<SellingPlanAllocationConnectionQuery> {
        SellingPlanAllocationConnectionQuery(StringBuilder queryString) {
            super(queryString);
        }

        public SellingPlanAllocationConnectionQuery nodes(SellingPlanAllocationQueryDefinition definition) {
            startSelection("nodes", "", () -> definition.define(new SellingPlanAllocationQuery(_queryBuilder)));
            return this;
        }
    }

    public static class SellingPlanAllocationConnection extends AbstractResponse {
        public SellingPlanAllocationConnection(JsonObject fields) {
            super(fields);
        }

        public List<SellingPlanAllocation> getNodes() {
            return getList("nodes", SellingPlanAllocation::new);
        }
    }

    public interface SellingPlanAllocationQueryDefinition {
        void define(SellingPlanAllocationQuery query);
    }

    public static class SellingPlanAllocationQuery extends AbstractQuery<SellingPlanAllocationQuery> {
        SellingPlanAllocationQuery(StringBuilder queryString) {
            super(queryString);
        }

        public SellingPlanAllocationQuery sellingPlan(SellingPlanQueryDefinition definition) {
            startSelection("sellingPlan", "", () -> definition.define(new SellingPlanQuery(_queryBuilder)));
            return this;
        }

        public SellingPlanAllocationQuery priceAdjustments(SellingPlanAllocationPriceAdjustmentQueryDefinition definition) {
            startSelection("priceAdjustments", "", () -> definition.define(new SellingPlanAllocationPriceAdjustmentQuery(_queryBuilder)));
            return this;
        }
    }

    public static class SellingPlanAllocation extends AbstractResponse {
        public SellingPlanAllocation(JsonObject fields) {
            super(fields);
        }

        public SellingPlan getSellingPlan() {
            return getObject("sellingPlan", SellingPlan::new);
        }

        public List<SellingPlanAllocationPriceAdjustment> getPriceAdjustments() {
            return getList("priceAdjustments", SellingPlanAllocationPriceAdjustment::new);
        }
    }

    public interface SellingPlanAllocationPriceAdjustmentQueryDefinition {
        void define(SellingPlanAllocationPriceAdjustmentQuery query);
    }

    public static class SellingPlanAllocationPriceAdjustmentQuery extends AbstractQuery<SellingPlanAllocationPriceAdjustmentQuery> {
        SellingPlanAllocationPriceAdjustmentQuery(StringBuilder queryString) {
            super(queryString);
        }

        public SellingPlanAllocationPriceAdjustmentQuery price(MoneyV2QueryDefinition definition) {
            startSelection("price", "", () -> definition.define(new MoneyV2Query(_queryBuilder)));
            return this;
        }
    }

    public static class SellingPlanAllocationPriceAdjustment extends AbstractResponse {
        public SellingPlanAllocationPriceAdjustment(JsonObject fields) {
            super(fields);
        }

        public MoneyV2 getPrice() {
            return getObject("price", MoneyV2::new);
        }
    }

    public interface SelectedOptionQueryDefinition {
        void define(SelectedOptionQuery query);
    }

    public static class SelectedOptionQuery extends AbstractQuery<SelectedOptionQuery> {
        SelectedOptionQuery(StringBuilder queryString) {
            super(queryString);
        }

        public SelectedOptionQuery name() {
            startField("name");
            return this;
        }

        public SelectedOptionQuery value() {
            startField("value");
            return this;
        }
    }

    public static class SelectedOption extends AbstractResponse {
        public SelectedOption(JsonObject fields) {
            super(fields);
        }

        public String getName() {
            return getString("name");
        }

        public String getValue() {
            return getString("value");
        }
    }

    public interface SellingPlanGroupConnectionQueryDefinition {
        void define(SellingPlanGroupConnectionQuery query);
    }

    public static class SellingPlanGroupConnectionQuery extends AbstractQuery<SellingPlanGroupConnectionQuery> {
        SellingPlanGroupConnectionQuery(StringBuilder queryString) {
            super(queryString);
        }

        public SellingPlanGroupConnectionQuery nodes(SellingPlanGroupQueryDefinition definition) {
            startSelection("nodes", "", () -> definition.define(new SellingPlanGroupQuery(_queryBuilder)));
            return this;
        }
    }

    public static class SellingPlanGroupConnection extends AbstractResponse {
        public SellingPlanGroupConnection(JsonObject fields) {
            super(fields);
        }

        public List<SellingPlanGroup> getNodes() {
            return getList("nodes", SellingPlanGroup::new);
        }
    }

    public interface SellingPlanGroupQueryDefinition {
        void define(SellingPlanGroupQuery query);
    }

    public static class SellingPlanGroupQuery extends AbstractQuery<SellingPlanGroupQuery> {
        SellingPlanGroupQuery(StringBuilder queryString) {
            super(queryString);
        }

        public SellingPlanGroupQuery name() {
            startField("name");
            return this;
        }

        public SellingPlanGroupQuery sellingPlans(int first, SellingPlanConnectionQueryDefinition definition) {
            startSelection("sellingPlans", "(first:" + first + ")", () -> definition.define(new SellingPlanConnectionQuery(_queryBuilder)));
            return this;
        }
    }

    public static class SellingPlanGroup extends AbstractResponse {
        public SellingPlanGroup(JsonObject fields) {
            super(fields);
        }

        public String getName() {
            return getString("name");
        }

        public SellingPlanConnection getSellingPlans() {
            return getObject("sellingPlans", SellingPlanConnection::new);
        }
    }

    public interface SellingPlanConnectionQueryDefinition {
        void define(SellingPlanConnectionQuery query);
    }

    public static class SellingPlanConnectionQuery extends AbstractQuery<SellingPlanConnectionQuery> {
        SellingPlanConnectionQuery(StringBuilder queryString) {
            super(queryString);
        }

        public SellingPlanConnectionQuery nodes(SellingPlanQueryDefinition definition) {
            startSelection("nodes", "", () -> definition.define(new SellingPlanQuery(_queryBuilder)));
            return this;
        }
    }

    public static class SellingPlanConnection extends AbstractResponse {
        public SellingPlanConnection(JsonObject fields) {
            super(fields);
        }

        public List<SellingPlan> getNodes() {
            return getList("nodes", SellingPlan::new);
        }
    }

    public interface SellingPlanQueryDefinition {
        void define(SellingPlanQuery query);
    }

    public static class SellingPlanQuery extends AbstractQuery<SellingPlanQuery> {
        SellingPlanQuery(StringBuilder queryString) {
            super(queryString);
        }

        public SellingPlanQuery id() {
            startField("id");
            return this;
        }

        public SellingPlanQuery name() {
            startField("name");
            return this;
        }
    }

    public static class SellingPlan extends AbstractResponse {
        public SellingPlan(JsonObject fields) {
            super(fields);
        }

        public com.shopify.graphql.support.ID getId() {
            return new com.shopify.graphql.support.ID(getString("id"));
        }

        public String getName() {
            return getString("name");
        }
    }

    public interface MetafieldConnectionQueryDefinition {
        void define(MetafieldConnectionQuery query);
    }

    public static class MetafieldConnectionQuery extends AbstractQuery<MetafieldConnectionQuery> {
        MetafieldConnectionQuery(StringBuilder queryString) {
            super(queryString);
        }

        public MetafieldConnectionQuery nodes(MetafieldQueryDefinition definition) {
            startSelection("nodes", "", () -> definition.define(new MetafieldQuery(_queryBuilder)));
            return this;
        }
    }

    public static class MetafieldConnection extends AbstractResponse {
        public MetafieldConnection(JsonObject fields) {
            super(fields);
        }

        public List<Metafield> getNodes() {
            return getList("nodes", Metafield::new);
        }
    }

    public interface MetafieldQueryDefinition {
        void define(MetafieldQuery query);
    }

    public static class MetafieldQuery extends AbstractQuery<MetafieldQuery> {
        MetafieldQuery(StringBuilder queryString) {
            super(queryString);
        }

        public MetafieldQuery namespace() {
            startField("namespace");
            return this;
        }

        public MetafieldQuery key() {
            startField("key");
            return this;
        }

        public MetafieldQuery value() {
            startField("value");
            return this;
        }
    }

    public static class Metafield extends AbstractResponse {
        public Metafield(JsonObject fields) {
            super(fields);
        }

        public String getNamespace() {
            return getString("namespace");
        }

        public String getKey() {
            return getString("key");
        }

        public String getValue() {
            return getString("value");
        }
    }

    public interface CollectionQueryDefinition {
        void define(CollectionQuery query);
    }

    public static class CollectionQuery extends AbstractQuery<CollectionQuery> {
        /**
         * The id is selected only through id() here, whereas the SDK's CollectionQuery constructor
         * selects it for the Node type.
         */
        CollectionQuery(StringBuilder queryString) {
            super(queryString);
        }

        public CollectionQuery id() {
            startField("id");
            return this;
        }

        public CollectionQuery title() {
            startField("title");
            return this;
        }

        public CollectionQuery handle() {
            startField("handle");
            return this;
        }

        public CollectionQuery image(ImageQueryDefinition definition) {
            startSelection("image", "", () -> definition.define(new ImageQuery(_queryBuilder)));
            return this;
        }

        public CollectionQuery products(CollectionProductsArgumentsDefinition argumentsDefinition, ProductConnectionQueryDefinition definition) {
            CollectionProductsArguments arguments = new CollectionProductsArguments();
            argumentsDefinition.define(arguments);
            startSelection("products", AbstractQuery.arguments(arguments.arguments), () -> definition.define(new ProductConnectionQuery(_queryBuilder)));
            return this;
        }
    }

    public static class Collection extends AbstractResponse {
        public Collection(JsonObject fields) {
            super(fields);
        }

        public com.shopify.graphql.support.ID getId() {
            return new com.shopify.graphql.support.ID(getString("id"));
        }

        public String getTitle() {
            return getString("title");
        }

        public String getHandle() {
            return getString("handle");
        }

        public Image getImage() {
            return getObject("image", Image::new);
        }

        public ProductConnection getProducts() {
            return getObject("products", ProductConnection::new);
        }
    }

    public interface CollectionConnectionQueryDefinition {
        void define(CollectionConnectionQuery query);
    }

    public static class CollectionConnectionQuery extends AbstractQuery<CollectionConnectionQuery> {
        CollectionConnectionQuery(StringBuilder queryString) {
            super(queryString);
        }

        public CollectionConnectionQuery nodes(CollectionQueryDefinition definition) {
            startSelection("nodes", "", () -> definition.define(new CollectionQuery(_queryBuilder)));
            return this;
        }
    }

    public static class CollectionConnection extends AbstractResponse {
        public CollectionConnection(JsonObject fields) {
            super(fields);
        }

        public List<Collection> getNodes() {
            return getList("nodes", Collection::new);
        }
    }

    public interface FilterQueryDefinition {
        void define(FilterQuery query);
    }

    public static class FilterQuery extends AbstractQuery<FilterQuery> {
        FilterQuery(StringBuilder queryString) {
            super(queryString);
        }

        public FilterQuery id() {
            startField("id");
            return this;
        }

        public FilterQuery label() {
            startField("label");
            return this;
        }

        public FilterQuery type() {
            startField("type");
            return this;
        }

        public FilterQuery values(FilterValueQueryDefinition definition) {
            startSelection("values", "", () -> definition.define(new FilterValueQuery(_queryBuilder)));
            return this;
        }
    }

    public static class Filter extends AbstractResponse {
        public Filter(JsonObject fields) {
            super(fields);
        }

        public String getId() {
            return getString("id");
        }

        public String getLabel() {
            return getString("label");
        }

        public FilterType getType() {
            String type = getString("type");
            // A type outside FilterType throws IllegalArgumentException in this stub; the SDK's
            // generated enum maps it to UNKNOWN_VALUE.
            return type == null ? null : FilterType.valueOf(type);
        }

        public List<FilterValue> getValues() {
            return getList("values", FilterValue::new);
        }
    }

    public interface FilterValueQueryDefinition {
        void define(FilterValueQuery query);
    }

    public static class FilterValueQuery extends AbstractQuery<FilterValueQuery> {
        FilterValueQuery(StringBuilder queryString) {
            super(queryString);
        }

        public FilterValueQuery id() {
            startField("id");
            return this;
        }

        public FilterValueQuery label() {
            startField("label");
            return this;
        }

        public FilterValueQuery count() {
            startField("count");
            return this;
        }

        public FilterValueQuery input() {
            startField("input");
            return this;
        }
    }

    public static class FilterValue extends AbstractResponse {
        public FilterValue(JsonObject fields) {
            super(fields);
        }

        public String getId() {
            return getString("id");
        }

        public String getLabel() {
            return getString("label");
        }

        public Integer getCount() {
            String count = getString("count");
            return count == null ? null : Integer.valueOf(count);
        }

        /** The ProductFilter that picks this value, as JSON text. */
        public String getInput() {
            return getString("input");
        }
    }

    // ---- types: content (shop, pages, policies)

    public interface ShopQueryDefinition {
        void define(ShopQuery query);
    }

    public static class ShopQuery extends AbstractQuery<ShopQuery> {
        ShopQuery(StringBuilder queryString) {
            super(queryString);
        }

        public ShopQuery name() {
            startField("name");
            return this;
        }

        public ShopQuery description() {
            startField("description");
            return this;
        }

        public ShopQuery moneyFormat() {
            startField("moneyFormat");
            return this;
        }

        public ShopQuery paymentSettings(PaymentSettingsQueryDefinition definition) {
            startSelection("paymentSettings", "", () -> definition.define(new PaymentSettingsQuery(_queryBuilder)));
            return this;
        }

        public ShopQuery primaryDomain(DomainQueryDefinition definition) {
            startSelection("primaryDomain", "", () -> definition.define(new DomainQuery(_queryBuilder)));
            return this;
        }

        public ShopQuery privacyPolicy(ShopPolicyQueryDefinition definition) {
            return policy("privacyPolicy", definition);
        }

        public ShopQuery refundPolicy(ShopPolicyQueryDefinition definition) {
            return policy("refundPolicy", definition);
        }

        public ShopQuery shippingPolicy(ShopPolicyQueryDefinition definition) {
            return policy("shippingPolicy", definition);
        }

        public ShopQuery termsOfService(ShopPolicyQueryDefinition definition) {
            return policy("termsOfService", definition);
        }

        private ShopQuery policy(String field, ShopPolicyQueryDefinition definition) {
            startSelection(field, "", () -> definition.define(new ShopPolicyQuery(_queryBuilder)));
            return this;
        }
    }

    public static class Shop extends AbstractResponse {
        public Shop(JsonObject fields) {
            super(fields);
        }

        public String getName() {
            return getString("name");
        }

        public String getDescription() {
            return getString("description");
        }

        public String getMoneyFormat() {
            return getString("moneyFormat");
        }

        public PaymentSettings getPaymentSettings() {
            return getObject("paymentSettings", PaymentSettings::new);
        }

        public Domain getPrimaryDomain() {
            return getObject("primaryDomain", Domain::new);
        }

        public ShopPolicy getPrivacyPolicy() {
            return getObject("privacyPolicy", ShopPolicy::new);
        }

        public ShopPolicy getRefundPolicy() {
            return getObject("refundPolicy", ShopPolicy::new);
        }

        public ShopPolicy getShippingPolicy() {
            return getObject("shippingPolicy", ShopPolicy::new);
        }

        public ShopPolicy getTermsOfService() {
            return getObject("termsOfService", ShopPolicy::new);
        }
    }

    public interface PaymentSettingsQueryDefinition {
        void define(PaymentSettingsQuery query);
    }

    public static class PaymentSettingsQuery extends AbstractQuery<PaymentSettingsQuery> {
        PaymentSettingsQuery(StringBuilder queryString) {
            super(queryString);
        }

        public PaymentSettingsQuery currencyCode() {
            startField("currencyCode");
            return this;
        }

        public PaymentSettingsQuery countryCode() {
            startField("countryCode");
            return this;
        }
    }

    public static class PaymentSettings extends AbstractResponse {
        public PaymentSettings(JsonObject fields) {
            super(fields);
        }

        public CurrencyCode getCurrencyCode() {
            return CurrencyCode.fromGraphQl(getString("currencyCode"));
        }

        public CountryCode getCountryCode() {
            return CountryCode.fromGraphQl(getString("countryCode"));
        }
    }

    public interface DomainQueryDefinition {
        void define(DomainQuery query);
    }

    public static class DomainQuery extends AbstractQuery<DomainQuery> {
        DomainQuery(StringBuilder queryString) {
            super(queryString);
        }

        public DomainQuery host() {
            startField("host");
            return this;
        }

        public DomainQuery url() {
            startField("url");
            return this;
        }
    }

    public static class Domain extends AbstractResponse {
        public Domain(JsonObject fields) {
            super(fields);
        }

        public String getHost() {
            return getString("host");
        }

        public String getUrl() {
            return getString("url");
        }
    }

    public interface ShopPolicyQueryDefinition {
        void define(ShopPolicyQuery query);
    }

    public static class ShopPolicyQuery extends AbstractQuery<ShopPolicyQuery> {
        ShopPolicyQuery(StringBuilder queryString) {
            super(queryString);
        }

        public ShopPolicyQuery title() {
            startField("title");
            return this;
        }

        public ShopPolicyQuery handle() {
            startField("handle");
            return this;
        }

        public ShopPolicyQuery body() {
            startField("body");
            return this;
        }

        public ShopPolicyQuery url() {
            startField("url");
            return this;
        }
    }

    public static class ShopPolicy extends AbstractResponse {
        public ShopPolicy(JsonObject fields) {
            super(fields);
        }

        public String getTitle() {
            return getString("title");
        }

        public String getHandle() {
            return getString("handle");
        }

        public String getBody() {
            return getString("body");
        }

        public String getUrl() {
            return getString("url");
        }
    }

    public interface PagesArgumentsDefinition {
        void define(PagesArguments arguments);
    }

    public static class PagesArguments {
        final Map<String, Object> arguments = new LinkedHashMap<>();

        public PagesArguments first(Integer value) {
            arguments.put("first", value);
            return this;
        }
    }

    public interface PageConnectionQueryDefinition {
        void define(PageConnectionQuery query);
    }

    public static class PageConnectionQuery extends AbstractQuery<PageConnectionQuery> {
        PageConnectionQuery(StringBuilder queryString) {
            super(queryString);
        }

        public PageConnectionQuery edges(PageEdgeQueryDefinition definition) {
            startSelection("edges", "", () -> definition.define(new PageEdgeQuery(_queryBuilder)));
            return this;
        }
    }

    public static class PageConnection extends AbstractResponse {
        public PageConnection(JsonObject fields) {
            super(fields);
        }

        public List<PageEdge> getEdges() {
            return getList("edges", PageEdge::new);
        }
    }

    public interface PageEdgeQueryDefinition {
        void define(PageEdgeQuery query);
    }

    public static class PageEdgeQuery extends AbstractQuery<PageEdgeQuery> {
        PageEdgeQuery(StringBuilder queryString) {
            super(queryString);
        }

        public PageEdgeQuery node(PageQueryDefinition definition) {
            startSelection("node", "", () -> definition.define(new PageQuery(_queryBuilder)));
            return this;
        }
    }

    public static class PageEdge extends AbstractResponse {
        public PageEdge(JsonObject fields) {
            super(fields);
        }

        public Page getNode() {
            return getObject("node", Page::new);
        }
    }

    public interface PageQueryDefinition {
        void define(PageQuery query);
    }

    public static class PageQuery extends AbstractQuery<PageQuery> {
        /**
         * The id is never selected by this stub's PageQuery, whereas the SDK's query for the Page
         * Node type selects it in its constructor.
         */
        PageQuery(StringBuilder queryString) {
            super(queryString);
        }

        public PageQuery title() {
            startField("title");
            return this;
        }

        public PageQuery handle() {
            startField("handle");
            return this;
        }

        public PageQuery body() {
            startField("body");
            return this;
        }

        public PageQuery onlineStoreUrl() {
            startField("onlineStoreUrl");
            return this;
        }
    }

    public static class Page extends AbstractResponse {
        public Page(JsonObject fields) {
            super(fields);
        }

        public String getTitle() {
            return getString("title");
        }

        public String getHandle() {
            return getString("handle");
        }

        public String getBody() {
            return getString("body");
        }

        public String getOnlineStoreUrl() {
            return getString("onlineStoreUrl");
        }
    }

    // ---- types: checkout and cart

    static Map<String, Object> args(Object... namesAndValues) {
        Map<String, Object> arguments = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            arguments.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return arguments;
    }

    /** edges{node{...}} of a connection, the node's selection written by define. */
    static void edges(StringBuilder out, Runnable define) {
        out.append("edges{node{");
        define.run();
        out.append("}}");
    }

    /** The nodes of a connection answer ({"edges": [{"node": ...}]}). */
    static <T> List<T> nodes(JsonObject connection, java.util.function.Function<JsonObject, T> reader) {
        List<T> list = new java.util.ArrayList<>();
        if (connection != null) {
            for (com.google.gson.JsonElement edge : connection.getAsJsonArray("edges")) {
                list.add(reader.apply(edge.getAsJsonObject().getAsJsonObject("node")));
            }
        }
        return list;
    }

    /** A field with scalar subfields only, selected by name. */
    public abstract static class FieldsQuery<T extends FieldsQuery<T>> extends AbstractQuery<T> {
        FieldsQuery(StringBuilder queryString) {
            super(queryString);
        }

        @SuppressWarnings("unchecked")
        T field(String name) {
            startField(name);
            return (T) this;
        }
    }

    /** An answer object whose scalar fields are read by name. */
    public abstract static class FieldsResponse extends AbstractResponse {
        FieldsResponse(JsonObject fields) {
            super(fields);
        }

        public String get(String name) {
            return getString(name);
        }

        java.math.BigDecimal getMoney(String name) {
            String amount = getString(name);
            return amount == null ? null : new java.math.BigDecimal(amount);
        }
    }

    public static class Checkout extends FieldsResponse {
        public Checkout(JsonObject fields) {
            super(fields);
        }

        public String getId() {
            return getString("id");
        }

        public boolean getRequiresShipping() {
            return Boolean.parseBoolean(getString("requiresShipping"));
        }

        public CheckoutAddress getShippingAddress() {
            return getObject("shippingAddress", CheckoutAddress::new);
        }

        public ShippingRate getShippingLine() {
            return getObject("shippingLine", ShippingRate::new);
        }

        /** The shipping rates, or null when they were not asked for or are not ready. */
        public List<ShippingRate> getAvailableShippingRates() {
            AvailableShippingRates rates = getObject("availableShippingRates", AvailableShippingRates::new);
            return rates == null ? null : rates.getShippingRates();
        }

        public List<CheckoutLineItem> getLineItems() {
            // In the SDK, getLineItems returns a CheckoutLineItemConnection; this stub unwraps
            // edges and node itself, via nodes(), and returns the plain list, empty when lineItems
            // is absent.
            return nodes(getObject("lineItems", json -> json), CheckoutLineItem::new);
        }

        public List<Attribute> getCustomAttributes() {
            return getList("customAttributes", Attribute::new);
        }

        public List<AppliedGiftCard> getAppliedGiftCards() {
            return getList("appliedGiftCards", AppliedGiftCard::new);
        }
    }

    static class AvailableShippingRates extends AbstractResponse {
        AvailableShippingRates(JsonObject fields) {
            super(fields);
        }

        List<ShippingRate> getShippingRates() {
            return getList("shippingRates", ShippingRate::new);
        }
    }

    public interface CheckoutAddressQueryDefinition {
        void define(CheckoutAddressQuery query);
    }

    /** A mailing address of the checkout: select its fields by name (address1, city, zip, ...). */
    public static class CheckoutAddressQuery extends FieldsQuery<CheckoutAddressQuery> {
        CheckoutAddressQuery(StringBuilder queryString) {
            super(queryString);
        }

        /**
         * In the SDK, Checkout.shippingAddress takes a MailingAddressQueryDefinition with one
         * method per field; this stub takes the field names as strings instead.
         */
        public CheckoutAddressQuery fields(String... names) {
            for (String name : names) {
                field(name);
            }
            return this;
        }
    }

    public static class CheckoutAddress extends FieldsResponse {
        public CheckoutAddress(JsonObject fields) {
            super(fields);
        }
    }

    public interface ShippingRateQueryDefinition {
        void define(ShippingRateQuery query);
    }

    public static class ShippingRateQuery extends FieldsQuery<ShippingRateQuery> {
        ShippingRateQuery(StringBuilder queryString) {
            super(queryString);
        }

        public ShippingRateQuery handle() {
            return field("handle");
        }

        public ShippingRateQuery title() {
            return field("title");
        }

        public ShippingRateQuery price() {
            return field("price");
        }
    }

    public static class ShippingRate extends FieldsResponse {
        public ShippingRate(JsonObject fields) {
            super(fields);
        }
    }

    public interface CheckoutLineItemQueryDefinition {
        void define(CheckoutLineItemQuery query);
    }

    public static class CheckoutLineItemQuery extends FieldsQuery<CheckoutLineItemQuery> {
        CheckoutLineItemQuery(StringBuilder queryString) {
            // The id is selected only through id() here, whereas the SDK's query for the
            // CheckoutLineItem Node type selects it in its constructor.
            super(queryString);
        }

        public CheckoutLineItemQuery id() {
            return field("id");
        }

        public CheckoutLineItemQuery title() {
            return field("title");
        }

        public CheckoutLineItemQuery quantity() {
            return field("quantity");
        }

        public CheckoutLineItemQuery variant(MerchandiseQueryDefinition definition) {
            startSelection("variant", "", () -> definition.define(new MerchandiseQuery(_queryBuilder)));
            return this;
        }

        public CheckoutLineItemQuery customAttributes(AttributeQueryDefinition definition) {
            startSelection("customAttributes", "", () -> definition.define(new AttributeQuery(_queryBuilder)));
            return this;
        }
    }

    public static class CheckoutLineItem extends FieldsResponse {
        public CheckoutLineItem(JsonObject fields) {
            super(fields);
        }

        public int getQuantity() {
            return Integer.parseInt(getString("quantity"));
        }

        public Merchandise getVariant() {
            return getObject("variant", Merchandise::new);
        }

        public List<Attribute> getCustomAttributes() {
            return getList("customAttributes", Attribute::new);
        }
    }

    public interface MerchandiseQueryDefinition {
        void define(MerchandiseQuery query);
    }

    /** The product variant a cart line or checkout line holds. */
    public static class MerchandiseQuery extends FieldsQuery<MerchandiseQuery> {
        MerchandiseQuery(StringBuilder queryString) {
            super(queryString);
        }

        public MerchandiseQuery id() {
            return field("id");
        }

        public MerchandiseQuery title() {
            return field("title");
        }

        public MerchandiseQuery price() {
            return field("price");
        }

        public MerchandiseQuery compareAtPrice() {
            return field("compareAtPrice");
        }

        public MerchandiseQuery availableForSale() {
            return field("availableForSale");
        }

        public MerchandiseQuery quantityAvailable() {
            return field("quantityAvailable");
        }

        /** The variant's product: product{id title}. */
        public MerchandiseQuery product() {
            // The product's selection is fixed to id and title in this stub; the SDK's product
            // field takes a ProductQueryDefinition.
            return field("product{id,title}");
        }
    }

    public static class Merchandise extends FieldsResponse {
        public Merchandise(JsonObject fields) {
            super(fields);
        }

        public java.math.BigDecimal getPrice() {
            return getMoney("price");
        }

        public java.math.BigDecimal getCompareAtPrice() {
            return getMoney("compareAtPrice");
        }

        public boolean getAvailableForSale() {
            return Boolean.parseBoolean(getString("availableForSale"));
        }

        public String getProductId() {
            return getObject("product", json -> json.get("id").getAsString());
        }

        public String getProductTitle() {
            return getObject("product", json -> json.get("title").getAsString());
        }
    }

    public interface AttributeQueryDefinition {
        void define(AttributeQuery query);
    }

    public static class AttributeQuery extends FieldsQuery<AttributeQuery> {
        AttributeQuery(StringBuilder queryString) {
            super(queryString);
        }

        public AttributeQuery key() {
            return field("key");
        }

        public AttributeQuery value() {
            return field("value");
        }
    }

    public static class Attribute extends FieldsResponse {
        public Attribute(JsonObject fields) {
            super(fields);
        }
    }

    public interface AppliedGiftCardQueryDefinition {
        void define(AppliedGiftCardQuery query);
    }

    public static class AppliedGiftCardQuery extends FieldsQuery<AppliedGiftCardQuery> {
        AppliedGiftCardQuery(StringBuilder queryString) {
            super(queryString);
        }

        public AppliedGiftCardQuery id() {
            return field("id");
        }

        public AppliedGiftCardQuery lastCharacters() {
            return field("lastCharacters");
        }

        public AppliedGiftCardQuery amountUsed() {
            return field("amountUsed");
        }

        public AppliedGiftCardQuery balance() {
            return field("balance");
        }
    }

    public static class AppliedGiftCard extends FieldsResponse {
        public AppliedGiftCard(JsonObject fields) {
            super(fields);
        }

        public java.math.BigDecimal getAmountUsed() {
            return getMoney("amountUsed");
        }

        public java.math.BigDecimal getBalance() {
            return getMoney("balance");
        }
    }

    public interface UserErrorQueryDefinition {
        void define(UserErrorQuery query);
    }

    public static class UserErrorQuery extends FieldsQuery<UserErrorQuery> {
        UserErrorQuery(StringBuilder queryString) {
            super(queryString);
        }

        public UserErrorQuery field() {
            return field("field");
        }

        public UserErrorQuery message() {
            return field("message");
        }
    }

    public static class UserError extends FieldsResponse {
        public UserError(JsonObject fields) {
            super(fields);
        }

        public String getMessage() {
            return getString("message");
        }
    }

    public interface PaymentQueryDefinition {
        void define(PaymentQuery query);
    }

    public static class PaymentQuery extends FieldsQuery<PaymentQuery> {
        PaymentQuery(StringBuilder queryString) {
            super(queryString);
        }

        public PaymentQuery id() {
            return field("id");
        }

        public PaymentQuery ready() {
            return field("ready");
        }

        public PaymentQuery errorMessage() {
            return field("errorMessage");
        }
    }

    public static class Payment extends FieldsResponse {
        public Payment(JsonObject fields) {
            super(fields);
        }

        public String getErrorMessage() {
            return getString("errorMessage");
        }
    }

    public interface CheckoutPayloadQueryDefinition {
        void define(CheckoutPayloadQuery query);
    }

    /** The answer of a checkout mutation: the checkout, the user errors, and the payment of a completion. */
    public static class CheckoutPayloadQuery extends AbstractQuery<CheckoutPayloadQuery> {
        CheckoutPayloadQuery(StringBuilder queryString) {
            super(queryString);
        }

        public CheckoutPayloadQuery checkout(CheckoutQueryDefinition definition) {
            startSelection("checkout", "", () -> definition.define(new CheckoutQuery(_queryBuilder)));
            return this;
        }

        public CheckoutPayloadQuery checkoutUserErrors(UserErrorQueryDefinition definition) {
            startSelection("checkoutUserErrors", "", () -> definition.define(new UserErrorQuery(_queryBuilder)));
            return this;
        }

        public CheckoutPayloadQuery payment(PaymentQueryDefinition definition) {
            startSelection("payment", "", () -> definition.define(new PaymentQuery(_queryBuilder)));
            return this;
        }
    }

    public static class CheckoutPayload extends AbstractResponse {
        public CheckoutPayload(JsonObject fields) {
            super(fields);
        }

        public Checkout getCheckout() {
            return getObject("checkout", Checkout::new);
        }

        public List<UserError> getCheckoutUserErrors() {
            return getList("checkoutUserErrors", UserError::new);
        }

        public Payment getPayment() {
            return getObject("payment", Payment::new);
        }
    }

    public static class AttributeInput extends InputObject {
        public AttributeInput(String key, String value) {
            put("key", key);
            put("value", value);
        }
    }

    public static class CheckoutLineItemInput extends InputObject {
        public CheckoutLineItemInput(int quantity, com.shopify.graphql.support.ID variantId) {
            put("quantity", quantity);
            put("variantId", variantId);
        }

        public CheckoutLineItemInput setCustomAttributes(List<AttributeInput> customAttributes) {
            put("customAttributes", customAttributes);
            return this;
        }
    }

    public static class CheckoutCreateInput extends InputObject {
        public CheckoutCreateInput setLineItems(List<CheckoutLineItemInput> lineItems) {
            put("lineItems", lineItems);
            return this;
        }

        public CheckoutCreateInput setEmail(String email) {
            put("email", email);
            return this;
        }

        public CheckoutCreateInput setShippingAddress(MailingAddressInput shippingAddress) {
            put("shippingAddress", shippingAddress);
            return this;
        }

        public CheckoutCreateInput setCustomAttributes(List<AttributeInput> customAttributes) {
            put("customAttributes", customAttributes);
            return this;
        }

        public CheckoutCreateInput setNote(String note) {
            put("note", note);
            return this;
        }
    }

    public static class CheckoutAttributesUpdateV2Input extends InputObject {
        public CheckoutAttributesUpdateV2Input setCustomAttributes(List<AttributeInput> customAttributes) {
            put("customAttributes", customAttributes);
            return this;
        }

        public CheckoutAttributesUpdateV2Input setNote(String note) {
            put("note", note);
            return this;
        }
    }

    public static class CreditCardPaymentInputV2 extends InputObject {
        public CreditCardPaymentInputV2(MoneyInput paymentAmount, String idempotencyKey,
                                        MailingAddressInput billingAddress, String vaultId) {
            put("paymentAmount", paymentAmount);
            put("idempotencyKey", idempotencyKey);
            put("billingAddress", billingAddress);
            put("vaultId", vaultId);
        }
    }

    public interface CartQueryDefinition {
        void define(CartQuery query);
    }

    public static class CartQuery extends FieldsQuery<CartQuery> {
        CartQuery(StringBuilder queryString) {
            super(queryString);
        }

        public CartQuery id() {
            return field("id");
        }

        public CartQuery checkoutUrl() {
            return field("checkoutUrl");
        }

        /** The first lines, as lines(first:){edges{node{...}}}. */
        public CartQuery lines(int first, CartLineQueryDefinition definition) {
            // In the SDK, lines takes an arguments definition and a connection definition, and the
            // caller writes edges and node; this stub takes first as a bare int and writes
            // edges{node{...}} itself.
            startSelection("lines", AbstractQuery.arguments(args("first", first)), () -> edges(_queryBuilder,
                    () -> definition.define(new CartLineQuery(_queryBuilder))));
            return this;
        }

        /** discountCodes{code applicable}. */
        public CartQuery discountCodes() {
            // The subfields are fixed to code and applicable here; the SDK's discountCodes takes a
            // query definition for them.
            return field("discountCodes{code,applicable}");
        }
    }

    public static class Cart extends FieldsResponse {
        public Cart(JsonObject fields) {
            super(fields);
        }

        public List<CartLine> getLines() {
            // In the SDK, getLines returns a connection; this stub unwraps edges and node, via
            // nodes(), into a plain list, empty when lines is absent.
            return nodes(getObject("lines", json -> json), CartLine::new);
        }

        public List<Attribute> getDiscountCodes() {
            return getList("discountCodes", Attribute::new);
        }
    }

    public interface CartLineQueryDefinition {
        void define(CartLineQuery query);
    }

    public static class CartLineQuery extends FieldsQuery<CartLineQuery> {
        CartLineQuery(StringBuilder queryString) {
            super(queryString);
        }

        public CartLineQuery id() {
            return field("id");
        }

        public CartLineQuery quantity() {
            return field("quantity");
        }

        public CartLineQuery merchandise(MerchandiseQueryDefinition definition) {
            // The SDK's merchandise is the Merchandise union, selected through an onProductVariant
            // fragment; this stub writes the variant's fields directly inside merchandise, with no
            // fragment.
            startSelection("merchandise", "", () -> definition.define(new MerchandiseQuery(_queryBuilder)));
            return this;
        }

        /** sellingPlanAllocation{sellingPlan{id}}. */
        public CartLineQuery sellingPlanAllocation() {
            // The selection is fixed here; the SDK's sellingPlanAllocation takes a query
            // definition.
            return field("sellingPlanAllocation{sellingPlan{id}}");
        }

        /** discountAllocations{discountedAmount{amount}}. */
        public CartLineQuery discountAllocations() {
            // The selection is fixed here; the SDK's discountAllocations takes a query definition.
            return field("discountAllocations{discountedAmount{amount}}");
        }

        public CartLineQuery attributes(AttributeQueryDefinition definition) {
            startSelection("attributes", "", () -> definition.define(new AttributeQuery(_queryBuilder)));
            return this;
        }
    }

    public static class CartLine extends FieldsResponse {
        public CartLine(JsonObject fields) {
            super(fields);
        }

        public int getQuantity() {
            return Integer.parseInt(getString("quantity"));
        }

        public Merchandise getMerchandise() {
            return getObject("merchandise", Merchandise::new);
        }

        /** The selling plan's id, or null for a one-time purchase. */
        public String getSellingPlanId() {
            return getObject("sellingPlanAllocation", json -> json.getAsJsonObject("sellingPlan").get("id").getAsString());
        }

        public List<java.math.BigDecimal> getDiscountAllocations() {
            return getList("discountAllocations",
                    json -> json.getAsJsonObject("discountedAmount").get("amount").getAsBigDecimal());
        }

        public List<Attribute> getAttributes() {
            return getList("attributes", Attribute::new);
        }
    }

    public interface CartPayloadQueryDefinition {
        void define(CartPayloadQuery query);
    }

    /** The answer of a cart mutation: the cart and the user errors. */
    public static class CartPayloadQuery extends AbstractQuery<CartPayloadQuery> {
        CartPayloadQuery(StringBuilder queryString) {
            super(queryString);
        }

        public CartPayloadQuery cart(CartQueryDefinition definition) {
            startSelection("cart", "", () -> definition.define(new CartQuery(_queryBuilder)));
            return this;
        }

        public CartPayloadQuery userErrors(UserErrorQueryDefinition definition) {
            startSelection("userErrors", "", () -> definition.define(new UserErrorQuery(_queryBuilder)));
            return this;
        }
    }

    public static class CartPayload extends AbstractResponse {
        public CartPayload(JsonObject fields) {
            super(fields);
        }

        public Cart getCart() {
            return getObject("cart", Cart::new);
        }

        public List<UserError> getUserErrors() {
            return getList("userErrors", UserError::new);
        }
    }

    public static class CartLineInput extends InputObject {
        public CartLineInput(com.shopify.graphql.support.ID merchandiseId) {
            put("merchandiseId", merchandiseId);
        }

        public CartLineInput setQuantity(Integer quantity) {
            put("quantity", quantity);
            return this;
        }

        public CartLineInput setSellingPlanId(com.shopify.graphql.support.ID sellingPlanId) {
            put("sellingPlanId", sellingPlanId);
            return this;
        }

        public CartLineInput setAttributes(List<AttributeInput> attributes) {
            put("attributes", attributes);
            return this;
        }
    }

    public static class CartLineUpdateInput extends InputObject {
        public CartLineUpdateInput(com.shopify.graphql.support.ID id) {
            put("id", id);
        }

        public CartLineUpdateInput setQuantity(Integer quantity) {
            put("quantity", quantity);
            return this;
        }
    }

    public static class CartInput extends InputObject {
        public CartInput setLines(List<CartLineInput> lines) {
            put("lines", lines);
            return this;
        }

        public CartInput setDiscountCodes(List<String> discountCodes) {
            put("discountCodes", discountCodes);
            return this;
        }

        public CartInput setNote(String note) {
            put("note", note);
            return this;
        }

        public CartInput setAttributes(List<AttributeInput> attributes) {
            put("attributes", attributes);
            return this;
        }
    }

    // ---- types: customer

    public static class CustomerAccessTokenCreateInput extends InputObject {
        public CustomerAccessTokenCreateInput(String email, String password) {
            put("email", email);
            put("password", password);
        }
    }

    public static class CustomerCreateInput extends InputObject {
        public CustomerCreateInput(String email, String password) {
            put("email", email);
            put("password", password);
        }

        public CustomerCreateInput setFirstName(String firstName) {
            put("firstName", firstName);
            return this;
        }

        public CustomerCreateInput setLastName(String lastName) {
            put("lastName", lastName);
            return this;
        }

        public CustomerCreateInput setPhone(String phone) {
            put("phone", phone);
            return this;
        }
    }

    public interface CustomerQueryDefinition {
        void define(CustomerQuery query);
    }

    /** A customer; like every Node of the API, it selects its id by itself. */
    public static class CustomerQuery extends AbstractQuery<CustomerQuery> {
        CustomerQuery(StringBuilder queryString) {
            super(queryString);
            startField("id");
        }

        public CustomerQuery email() {
            startField("email");
            return this;
        }

        public CustomerQuery firstName() {
            startField("firstName");
            return this;
        }

        public CustomerQuery lastName() {
            startField("lastName");
            return this;
        }

        public CustomerQuery phone() {
            startField("phone");
            return this;
        }

        public CustomerQuery tags() {
            startField("tags");
            return this;
        }

        public CustomerQuery defaultAddress(MailingAddressQueryDefinition definition) {
            startSelection("defaultAddress", "", () -> definition.define(new MailingAddressQuery(_queryBuilder)));
            return this;
        }

        public CustomerQuery addresses(FirstArgumentsDefinition argumentsDefinition,
                                       MailingAddressConnectionQueryDefinition definition) {
            FirstArguments arguments = new FirstArguments();
            argumentsDefinition.define(arguments);
            startSelection("addresses", arguments(arguments.arguments),
                    () -> definition.define(new MailingAddressConnectionQuery(_queryBuilder)));
            return this;
        }

        public CustomerQuery orders(OrdersArgumentsDefinition argumentsDefinition, OrderConnectionQueryDefinition definition) {
            OrdersArguments arguments = new OrdersArguments();
            argumentsDefinition.define(arguments);
            startSelection("orders", arguments(arguments.arguments),
                    () -> definition.define(new OrderConnectionQuery(_queryBuilder)));
            return this;
        }
    }

    public static class Customer extends AbstractResponse {
        public Customer(JsonObject fields) {
            super(fields);
        }

        public com.shopify.graphql.support.ID getId() {
            return new com.shopify.graphql.support.ID(getString("id"));
        }

        public String getEmail() {
            return getString("email");
        }

        public String getFirstName() {
            return getString("firstName");
        }

        public String getLastName() {
            return getString("lastName");
        }

        public String getPhone() {
            return getString("phone");
        }

        public List<String> getTags() {
            List<String> tags = new java.util.ArrayList<>();
            // When tags was not selected, getAsJsonArray gives null and forEach throws
            // NullPointerException in this stub; the SDK's generated getter returns null for an
            // unselected field.
            fields.getAsJsonArray("tags").forEach(tag -> tags.add(tag.getAsString()));
            return tags;
        }

        public MailingAddress getDefaultAddress() {
            return getObject("defaultAddress", MailingAddress::new);
        }

        public MailingAddressConnection getAddresses() {
            return getObject("addresses", MailingAddressConnection::new);
        }

        public OrderConnection getOrders() {
            return getObject("orders", OrderConnection::new);
        }
    }

    public interface FirstArgumentsDefinition {
        void define(FirstArguments arguments);
    }

    /** The "first" argument of a connection or list (addresses, lineItems, successfulFulfillments). */
    public static class FirstArguments {
        final Map<String, Object> arguments = new LinkedHashMap<>();

        public FirstArguments first(Integer value) {
            arguments.put("first", value);
            return this;
        }
    }

    public interface OrdersArgumentsDefinition {
        void define(OrdersArguments arguments);
    }

    public static class OrdersArguments {
        final Map<String, Object> arguments = new LinkedHashMap<>();

        public OrdersArguments first(Integer value) {
            arguments.put("first", value);
            return this;
        }

        public OrdersArguments after(String value) {
            arguments.put("after", value);
            return this;
        }

        public OrdersArguments sortKey(OrderSortKeys value) {
            arguments.put("sortKey", value);
            return this;
        }

        public OrdersArguments reverse(Boolean value) {
            arguments.put("reverse", value);
            return this;
        }
    }

    public enum OrderSortKeys {
        ID, PROCESSED_AT, RELEVANCE, TOTAL_PRICE
    }

    public interface MailingAddressQueryDefinition {
        void define(MailingAddressQuery query);
    }

    /** A postal address; a Node, so it selects its id by itself. */
    public static class MailingAddressQuery extends AbstractQuery<MailingAddressQuery> {
        MailingAddressQuery(StringBuilder queryString) {
            super(queryString);
            startField("id");
        }

        public MailingAddressQuery firstName() {
            startField("firstName");
            return this;
        }

        public MailingAddressQuery lastName() {
            startField("lastName");
            return this;
        }

        public MailingAddressQuery company() {
            startField("company");
            return this;
        }

        public MailingAddressQuery address1() {
            startField("address1");
            return this;
        }

        public MailingAddressQuery address2() {
            startField("address2");
            return this;
        }

        public MailingAddressQuery city() {
            startField("city");
            return this;
        }

        public MailingAddressQuery province() {
            startField("province");
            return this;
        }

        public MailingAddressQuery country() {
            startField("country");
            return this;
        }

        public MailingAddressQuery zip() {
            startField("zip");
            return this;
        }

        public MailingAddressQuery phone() {
            startField("phone");
            return this;
        }
    }

    public static class MailingAddress extends AbstractResponse {
        public MailingAddress(JsonObject fields) {
            super(fields);
        }

        public com.shopify.graphql.support.ID getId() {
            return new com.shopify.graphql.support.ID(getString("id"));
        }

        public String getFirstName() {
            return getString("firstName");
        }

        public String getLastName() {
            return getString("lastName");
        }

        public String getCompany() {
            return getString("company");
        }

        public String getAddress1() {
            return getString("address1");
        }

        public String getAddress2() {
            return getString("address2");
        }

        public String getCity() {
            return getString("city");
        }

        public String getProvince() {
            return getString("province");
        }

        public String getCountry() {
            return getString("country");
        }

        public String getZip() {
            return getString("zip");
        }

        public String getPhone() {
            return getString("phone");
        }
    }

    public interface MailingAddressConnectionQueryDefinition {
        void define(MailingAddressConnectionQuery query);
    }

    public static class MailingAddressConnectionQuery extends AbstractQuery<MailingAddressConnectionQuery> {
        MailingAddressConnectionQuery(StringBuilder queryString) {
            super(queryString);
        }

        public MailingAddressConnectionQuery edges(MailingAddressEdgeQueryDefinition definition) {
            startSelection("edges", "", () -> definition.define(new MailingAddressEdgeQuery(_queryBuilder)));
            return this;
        }
    }

    public static class MailingAddressConnection extends AbstractResponse {
        public MailingAddressConnection(JsonObject fields) {
            super(fields);
        }

        public List<MailingAddressEdge> getEdges() {
            return getList("edges", MailingAddressEdge::new);
        }
    }

    public interface MailingAddressEdgeQueryDefinition {
        void define(MailingAddressEdgeQuery query);
    }

    public static class MailingAddressEdgeQuery extends AbstractQuery<MailingAddressEdgeQuery> {
        MailingAddressEdgeQuery(StringBuilder queryString) {
            super(queryString);
        }

        public MailingAddressEdgeQuery node(MailingAddressQueryDefinition definition) {
            startSelection("node", "", () -> definition.define(new MailingAddressQuery(_queryBuilder)));
            return this;
        }
    }

    public static class MailingAddressEdge extends AbstractResponse {
        public MailingAddressEdge(JsonObject fields) {
            super(fields);
        }

        public MailingAddress getNode() {
            return getObject("node", MailingAddress::new);
        }
    }

    public interface OrderConnectionQueryDefinition {
        void define(OrderConnectionQuery query);
    }

    public static class OrderConnectionQuery extends AbstractQuery<OrderConnectionQuery> {
        OrderConnectionQuery(StringBuilder queryString) {
            super(queryString);
        }

        public OrderConnectionQuery pageInfo(PageInfoQueryDefinition definition) {
            startSelection("pageInfo", "", () -> definition.define(new PageInfoQuery(_queryBuilder)));
            return this;
        }

        public OrderConnectionQuery edges(OrderEdgeQueryDefinition definition) {
            startSelection("edges", "", () -> definition.define(new OrderEdgeQuery(_queryBuilder)));
            return this;
        }
    }

    public static class OrderConnection extends AbstractResponse {
        public OrderConnection(JsonObject fields) {
            super(fields);
        }

        public PageInfo getPageInfo() {
            return getObject("pageInfo", PageInfo::new);
        }

        public List<OrderEdge> getEdges() {
            return getList("edges", OrderEdge::new);
        }
    }

    public interface OrderEdgeQueryDefinition {
        void define(OrderEdgeQuery query);
    }

    public static class OrderEdgeQuery extends AbstractQuery<OrderEdgeQuery> {
        OrderEdgeQuery(StringBuilder queryString) {
            super(queryString);
        }

        public OrderEdgeQuery cursor() {
            startField("cursor");
            return this;
        }

        public OrderEdgeQuery node(OrderQueryDefinition definition) {
            startSelection("node", "", () -> definition.define(new OrderQuery(_queryBuilder)));
            return this;
        }
    }

    public static class OrderEdge extends AbstractResponse {
        public OrderEdge(JsonObject fields) {
            super(fields);
        }

        public String getCursor() {
            return getString("cursor");
        }

        public Order getNode() {
            return getObject("node", Order::new);
        }
    }

    public interface OrderQueryDefinition {
        void define(OrderQuery query);
    }

    /** An order of the customer; a Node, so it selects its id by itself. */
    public static class OrderQuery extends AbstractQuery<OrderQuery> {
        OrderQuery(StringBuilder queryString) {
            super(queryString);
            startField("id");
        }

        public OrderQuery orderNumber() {
            startField("orderNumber");
            return this;
        }

        public OrderQuery processedAt() {
            startField("processedAt");
            return this;
        }

        public OrderQuery currencyCode() {
            startField("currencyCode");
            return this;
        }

        public OrderQuery financialStatus() {
            startField("financialStatus");
            return this;
        }

        public OrderQuery fulfillmentStatus() {
            startField("fulfillmentStatus");
            return this;
        }

        public OrderQuery subtotalPriceV2(MoneyV2QueryDefinition definition) {
            startSelection("subtotalPriceV2", "", () -> definition.define(new MoneyV2Query(_queryBuilder)));
            return this;
        }

        public OrderQuery totalShippingPriceV2(MoneyV2QueryDefinition definition) {
            startSelection("totalShippingPriceV2", "", () -> definition.define(new MoneyV2Query(_queryBuilder)));
            return this;
        }

        public OrderQuery totalTaxV2(MoneyV2QueryDefinition definition) {
            startSelection("totalTaxV2", "", () -> definition.define(new MoneyV2Query(_queryBuilder)));
            return this;
        }

        public OrderQuery totalPriceV2(MoneyV2QueryDefinition definition) {
            startSelection("totalPriceV2", "", () -> definition.define(new MoneyV2Query(_queryBuilder)));
            return this;
        }

        public OrderQuery lineItems(FirstArgumentsDefinition argumentsDefinition,
                                    OrderLineItemConnectionQueryDefinition definition) {
            FirstArguments arguments = new FirstArguments();
            argumentsDefinition.define(arguments);
            startSelection("lineItems", arguments(arguments.arguments),
                    () -> definition.define(new OrderLineItemConnectionQuery(_queryBuilder)));
            return this;
        }

        public OrderQuery successfulFulfillments(FirstArgumentsDefinition argumentsDefinition,
                                                 FulfillmentQueryDefinition definition) {
            FirstArguments arguments = new FirstArguments();
            argumentsDefinition.define(arguments);
            startSelection("successfulFulfillments", arguments(arguments.arguments),
                    () -> definition.define(new FulfillmentQuery(_queryBuilder)));
            return this;
        }
    }

    public enum OrderFinancialStatus {
        AUTHORIZED, PAID, PARTIALLY_PAID, PARTIALLY_REFUNDED, PENDING, REFUNDED, VOIDED
    }

    public enum OrderFulfillmentStatus {
        FULFILLED, IN_PROGRESS, ON_HOLD, OPEN, PARTIALLY_FULFILLED, PENDING_FULFILLMENT, RESTOCKED, SCHEDULED,
        UNFULFILLED
    }

    public static class Order extends AbstractResponse {
        public Order(JsonObject fields) {
            super(fields);
        }

        public com.shopify.graphql.support.ID getId() {
            return new com.shopify.graphql.support.ID(getString("id"));
        }

        public Integer getOrderNumber() {
            return Integer.valueOf(getString("orderNumber"));
        }

        /** The DateTime of the answer, as a Date. */
        public java.util.Date getProcessedAt() {
            return java.util.Date.from(java.time.Instant.parse(getString("processedAt")));
        }

        public CurrencyCode getCurrencyCode() {
            return CurrencyCode.fromGraphQl(getString("currencyCode"));
        }

        public OrderFinancialStatus getFinancialStatus() {
            String status = getString("financialStatus");
            // A status outside this enum throws IllegalArgumentException in this stub; the SDK's
            // generated enum maps it to UNKNOWN_VALUE.
            return status == null ? null : OrderFinancialStatus.valueOf(status);
        }

        public OrderFulfillmentStatus getFulfillmentStatus() {
            // Unlike getFinancialStatus, this has no null check: a missing status makes
            // Enum.valueOf throw NullPointerException, and an unknown one throws
            // IllegalArgumentException. The SDK's generated enum gives null for a missing status
            // and UNKNOWN_VALUE for an unknown one.
            return OrderFulfillmentStatus.valueOf(getString("fulfillmentStatus"));
        }

        public MoneyV2 getSubtotalPriceV2() {
            return getObject("subtotalPriceV2", MoneyV2::new);
        }

        public MoneyV2 getTotalShippingPriceV2() {
            return getObject("totalShippingPriceV2", MoneyV2::new);
        }

        public MoneyV2 getTotalTaxV2() {
            return getObject("totalTaxV2", MoneyV2::new);
        }

        public MoneyV2 getTotalPriceV2() {
            return getObject("totalPriceV2", MoneyV2::new);
        }

        public OrderLineItemConnection getLineItems() {
            return getObject("lineItems", OrderLineItemConnection::new);
        }

        public List<Fulfillment> getSuccessfulFulfillments() {
            return getList("successfulFulfillments", Fulfillment::new);
        }
    }

    public interface MoneyV2QueryDefinition {
        void define(MoneyV2Query query);
    }

    public static class MoneyV2Query extends AbstractQuery<MoneyV2Query> {
        MoneyV2Query(StringBuilder queryString) {
            super(queryString);
        }

        public MoneyV2Query amount() {
            startField("amount");
            return this;
        }

        public MoneyV2Query currencyCode() {
            startField("currencyCode");
            return this;
        }
    }

    public static class MoneyV2 extends AbstractResponse {
        public MoneyV2(JsonObject fields) {
            super(fields);
        }

        public String getAmount() {
            return getString("amount");
        }

        public CurrencyCode getCurrencyCode() {
            return CurrencyCode.fromGraphQl(getString("currencyCode"));
        }
    }

    public interface OrderLineItemConnectionQueryDefinition {
        void define(OrderLineItemConnectionQuery query);
    }

    public static class OrderLineItemConnectionQuery extends AbstractQuery<OrderLineItemConnectionQuery> {
        OrderLineItemConnectionQuery(StringBuilder queryString) {
            super(queryString);
        }

        public OrderLineItemConnectionQuery edges(OrderLineItemEdgeQueryDefinition definition) {
            startSelection("edges", "", () -> definition.define(new OrderLineItemEdgeQuery(_queryBuilder)));
            return this;
        }
    }

    public static class OrderLineItemConnection extends AbstractResponse {
        public OrderLineItemConnection(JsonObject fields) {
            super(fields);
        }

        public List<OrderLineItemEdge> getEdges() {
            return getList("edges", OrderLineItemEdge::new);
        }
    }

    public interface OrderLineItemEdgeQueryDefinition {
        void define(OrderLineItemEdgeQuery query);
    }

    public static class OrderLineItemEdgeQuery extends AbstractQuery<OrderLineItemEdgeQuery> {
        OrderLineItemEdgeQuery(StringBuilder queryString) {
            super(queryString);
        }

        public OrderLineItemEdgeQuery node(OrderLineItemQueryDefinition definition) {
            startSelection("node", "", () -> definition.define(new OrderLineItemQuery(_queryBuilder)));
            return this;
        }
    }

    public static class OrderLineItemEdge extends AbstractResponse {
        public OrderLineItemEdge(JsonObject fields) {
            super(fields);
        }

        public OrderLineItem getNode() {
            return getObject("node", OrderLineItem::new);
        }
    }

    public interface OrderLineItemQueryDefinition {
        void define(OrderLineItemQuery query);
    }

    public static class OrderLineItemQuery extends AbstractQuery<OrderLineItemQuery> {
        OrderLineItemQuery(StringBuilder queryString) {
            super(queryString);
        }

        public OrderLineItemQuery title() {
            startField("title");
            return this;
        }

        public OrderLineItemQuery quantity() {
            startField("quantity");
            return this;
        }

        public OrderLineItemQuery originalTotalPrice(MoneyV2QueryDefinition definition) {
            startSelection("originalTotalPrice", "", () -> definition.define(new MoneyV2Query(_queryBuilder)));
            return this;
        }

        public OrderLineItemQuery variant(MerchandiseQueryDefinition definition) {
            startSelection("variant", "", () -> definition.define(new MerchandiseQuery(_queryBuilder)));
            return this;
        }
    }

    public static class OrderLineItem extends AbstractResponse {
        public OrderLineItem(JsonObject fields) {
            super(fields);
        }

        public String getTitle() {
            return getString("title");
        }

        public Integer getQuantity() {
            return Integer.valueOf(getString("quantity"));
        }

        public MoneyV2 getOriginalTotalPrice() {
            return getObject("originalTotalPrice", MoneyV2::new);
        }

        /** The variant ordered, or null when it is no longer sold. */
        public Merchandise getVariant() {
            return getObject("variant", Merchandise::new);
        }
    }

    public interface FulfillmentQueryDefinition {
        void define(FulfillmentQuery query);
    }

    public static class FulfillmentQuery extends AbstractQuery<FulfillmentQuery> {
        FulfillmentQuery(StringBuilder queryString) {
            super(queryString);
        }

        public FulfillmentQuery trackingCompany() {
            startField("trackingCompany");
            return this;
        }

        public FulfillmentQuery trackingInfo(FulfillmentTrackingInfoQueryDefinition definition) {
            startSelection("trackingInfo", "", () -> definition.define(new FulfillmentTrackingInfoQuery(_queryBuilder)));
            return this;
        }
    }

    public static class Fulfillment extends AbstractResponse {
        public Fulfillment(JsonObject fields) {
            super(fields);
        }

        public String getTrackingCompany() {
            return getString("trackingCompany");
        }

        public List<FulfillmentTrackingInfo> getTrackingInfo() {
            return getList("trackingInfo", FulfillmentTrackingInfo::new);
        }
    }

    public interface FulfillmentTrackingInfoQueryDefinition {
        void define(FulfillmentTrackingInfoQuery query);
    }

    public static class FulfillmentTrackingInfoQuery extends AbstractQuery<FulfillmentTrackingInfoQuery> {
        FulfillmentTrackingInfoQuery(StringBuilder queryString) {
            super(queryString);
        }

        public FulfillmentTrackingInfoQuery number() {
            startField("number");
            return this;
        }

        public FulfillmentTrackingInfoQuery url() {
            startField("url");
            return this;
        }
    }

    public static class FulfillmentTrackingInfo extends AbstractResponse {
        public FulfillmentTrackingInfo(JsonObject fields) {
            super(fields);
        }

        public String getNumber() {
            return getString("number");
        }

        public String getUrl() {
            return getString("url");
        }
    }

    public interface CustomerAccessTokenQueryDefinition {
        void define(CustomerAccessTokenQuery query);
    }

    public static class CustomerAccessTokenQuery extends AbstractQuery<CustomerAccessTokenQuery> {
        CustomerAccessTokenQuery(StringBuilder queryString) {
            super(queryString);
        }

        public CustomerAccessTokenQuery accessToken() {
            startField("accessToken");
            return this;
        }

        public CustomerAccessTokenQuery expiresAt() {
            startField("expiresAt");
            return this;
        }
    }

    public static class CustomerAccessToken extends AbstractResponse {
        public CustomerAccessToken(JsonObject fields) {
            super(fields);
        }

        public String getAccessToken() {
            return getString("accessToken");
        }

        /** The DateTime of the answer, as a Date. */
        public java.util.Date getExpiresAt() {
            return java.util.Date.from(java.time.Instant.parse(getString("expiresAt")));
        }
    }

    public interface CustomerUserErrorQueryDefinition {
        void define(CustomerUserErrorQuery query);
    }

    public static class CustomerUserErrorQuery extends AbstractQuery<CustomerUserErrorQuery> {
        CustomerUserErrorQuery(StringBuilder queryString) {
            super(queryString);
        }

        public CustomerUserErrorQuery message() {
            startField("message");
            return this;
        }
    }

    public static class CustomerUserError extends AbstractResponse {
        public CustomerUserError(JsonObject fields) {
            super(fields);
        }

        public String getMessage() {
            return getString("message");
        }
    }

    public interface CustomerAccessTokenCreatePayloadQueryDefinition {
        void define(CustomerAccessTokenCreatePayloadQuery query);
    }

    public static class CustomerAccessTokenCreatePayloadQuery extends AbstractQuery<CustomerAccessTokenCreatePayloadQuery> {
        CustomerAccessTokenCreatePayloadQuery(StringBuilder queryString) {
            super(queryString);
        }

        public CustomerAccessTokenCreatePayloadQuery customerAccessToken(CustomerAccessTokenQueryDefinition definition) {
            startSelection("customerAccessToken", "", () -> definition.define(new CustomerAccessTokenQuery(_queryBuilder)));
            return this;
        }

        public CustomerAccessTokenCreatePayloadQuery customerUserErrors(CustomerUserErrorQueryDefinition definition) {
            startSelection("customerUserErrors", "", () -> definition.define(new CustomerUserErrorQuery(_queryBuilder)));
            return this;
        }
    }

    public static class CustomerAccessTokenCreatePayload extends AbstractResponse {
        public CustomerAccessTokenCreatePayload(JsonObject fields) {
            super(fields);
        }

        public CustomerAccessToken getCustomerAccessToken() {
            return getObject("customerAccessToken", CustomerAccessToken::new);
        }

        public List<CustomerUserError> getCustomerUserErrors() {
            return getList("customerUserErrors", CustomerUserError::new);
        }
    }

    public interface CustomerAccessTokenRenewPayloadQueryDefinition {
        void define(CustomerAccessTokenRenewPayloadQuery query);
    }

    public static class CustomerAccessTokenRenewPayloadQuery extends AbstractQuery<CustomerAccessTokenRenewPayloadQuery> {
        CustomerAccessTokenRenewPayloadQuery(StringBuilder queryString) {
            super(queryString);
        }

        public CustomerAccessTokenRenewPayloadQuery customerAccessToken(CustomerAccessTokenQueryDefinition definition) {
            startSelection("customerAccessToken", "", () -> definition.define(new CustomerAccessTokenQuery(_queryBuilder)));
            return this;
        }

        public CustomerAccessTokenRenewPayloadQuery userErrors(UserErrorQueryDefinition definition) {
            startSelection("userErrors", "", () -> definition.define(new UserErrorQuery(_queryBuilder)));
            return this;
        }
    }

    public static class CustomerAccessTokenRenewPayload extends AbstractResponse {
        public CustomerAccessTokenRenewPayload(JsonObject fields) {
            super(fields);
        }

        public CustomerAccessToken getCustomerAccessToken() {
            return getObject("customerAccessToken", CustomerAccessToken::new);
        }

        public List<UserError> getUserErrors() {
            return getList("userErrors", UserError::new);
        }
    }

    public interface CustomerCreatePayloadQueryDefinition {
        void define(CustomerCreatePayloadQuery query);
    }

    public static class CustomerCreatePayloadQuery extends AbstractQuery<CustomerCreatePayloadQuery> {
        CustomerCreatePayloadQuery(StringBuilder queryString) {
            super(queryString);
        }

        public CustomerCreatePayloadQuery customerUserErrors(CustomerUserErrorQueryDefinition definition) {
            startSelection("customerUserErrors", "", () -> definition.define(new CustomerUserErrorQuery(_queryBuilder)));
            return this;
        }
    }

    public static class CustomerCreatePayload extends AbstractResponse {
        public CustomerCreatePayload(JsonObject fields) {
            super(fields);
        }

        public List<CustomerUserError> getCustomerUserErrors() {
            return getList("customerUserErrors", CustomerUserError::new);
        }
    }

    public interface CustomerRecoverPayloadQueryDefinition {
        void define(CustomerRecoverPayloadQuery query);
    }

    public static class CustomerRecoverPayloadQuery extends AbstractQuery<CustomerRecoverPayloadQuery> {
        CustomerRecoverPayloadQuery(StringBuilder queryString) {
            super(queryString);
        }

        public CustomerRecoverPayloadQuery customerUserErrors(CustomerUserErrorQueryDefinition definition) {
            startSelection("customerUserErrors", "", () -> definition.define(new CustomerUserErrorQuery(_queryBuilder)));
            return this;
        }
    }

    public static class CustomerRecoverPayload extends AbstractResponse {
        public CustomerRecoverPayload(JsonObject fields) {
            super(fields);
        }

        public List<CustomerUserError> getCustomerUserErrors() {
            return getList("customerUserErrors", CustomerUserError::new);
        }
    }

    public interface CustomerAddressCreatePayloadQueryDefinition {
        void define(CustomerAddressCreatePayloadQuery query);
    }

    public static class CustomerAddressCreatePayloadQuery extends AbstractQuery<CustomerAddressCreatePayloadQuery> {
        CustomerAddressCreatePayloadQuery(StringBuilder queryString) {
            super(queryString);
        }

        public CustomerAddressCreatePayloadQuery customerAddress(MailingAddressQueryDefinition definition) {
            startSelection("customerAddress", "", () -> definition.define(new MailingAddressQuery(_queryBuilder)));
            return this;
        }

        public CustomerAddressCreatePayloadQuery customerUserErrors(CustomerUserErrorQueryDefinition definition) {
            startSelection("customerUserErrors", "", () -> definition.define(new CustomerUserErrorQuery(_queryBuilder)));
            return this;
        }
    }

    public static class CustomerAddressCreatePayload extends AbstractResponse {
        public CustomerAddressCreatePayload(JsonObject fields) {
            super(fields);
        }

        public MailingAddress getCustomerAddress() {
            return getObject("customerAddress", MailingAddress::new);
        }

        public List<CustomerUserError> getCustomerUserErrors() {
            return getList("customerUserErrors", CustomerUserError::new);
        }
    }

    public interface CustomerAddressUpdatePayloadQueryDefinition {
        void define(CustomerAddressUpdatePayloadQuery query);
    }

    public static class CustomerAddressUpdatePayloadQuery extends AbstractQuery<CustomerAddressUpdatePayloadQuery> {
        CustomerAddressUpdatePayloadQuery(StringBuilder queryString) {
            super(queryString);
        }

        public CustomerAddressUpdatePayloadQuery customerAddress(MailingAddressQueryDefinition definition) {
            startSelection("customerAddress", "", () -> definition.define(new MailingAddressQuery(_queryBuilder)));
            return this;
        }

        public CustomerAddressUpdatePayloadQuery customerUserErrors(CustomerUserErrorQueryDefinition definition) {
            startSelection("customerUserErrors", "", () -> definition.define(new CustomerUserErrorQuery(_queryBuilder)));
            return this;
        }
    }

    public static class CustomerAddressUpdatePayload extends AbstractResponse {
        public CustomerAddressUpdatePayload(JsonObject fields) {
            super(fields);
        }

        public MailingAddress getCustomerAddress() {
            return getObject("customerAddress", MailingAddress::new);
        }

        public List<CustomerUserError> getCustomerUserErrors() {
            return getList("customerUserErrors", CustomerUserError::new);
        }
    }

    public interface CustomerAddressDeletePayloadQueryDefinition {
        void define(CustomerAddressDeletePayloadQuery query);
    }

    public static class CustomerAddressDeletePayloadQuery extends AbstractQuery<CustomerAddressDeletePayloadQuery> {
        CustomerAddressDeletePayloadQuery(StringBuilder queryString) {
            super(queryString);
        }

        public CustomerAddressDeletePayloadQuery customerUserErrors(CustomerUserErrorQueryDefinition definition) {
            startSelection("customerUserErrors", "", () -> definition.define(new CustomerUserErrorQuery(_queryBuilder)));
            return this;
        }
    }

    public static class CustomerAddressDeletePayload extends AbstractResponse {
        public CustomerAddressDeletePayload(JsonObject fields) {
            super(fields);
        }

        public List<CustomerUserError> getCustomerUserErrors() {
            return getList("customerUserErrors", CustomerUserError::new);
        }
    }

    public interface CustomerDefaultAddressUpdatePayloadQueryDefinition {
        void define(CustomerDefaultAddressUpdatePayloadQuery query);
    }

    public static class CustomerDefaultAddressUpdatePayloadQuery extends AbstractQuery<CustomerDefaultAddressUpdatePayloadQuery> {
        CustomerDefaultAddressUpdatePayloadQuery(StringBuilder queryString) {
            super(queryString);
        }

        public CustomerDefaultAddressUpdatePayloadQuery customerUserErrors(CustomerUserErrorQueryDefinition definition) {
            startSelection("customerUserErrors", "", () -> definition.define(new CustomerUserErrorQuery(_queryBuilder)));
            return this;
        }
    }

    public static class CustomerDefaultAddressUpdatePayload extends AbstractResponse {
        public CustomerDefaultAddressUpdatePayload(JsonObject fields) {
            super(fields);
        }

        public List<CustomerUserError> getCustomerUserErrors() {
            return getList("customerUserErrors", CustomerUserError::new);
        }
    }
}
