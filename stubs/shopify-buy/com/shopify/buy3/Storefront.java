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

        // -- query fields: content

        // -- query fields: checkout and cart

        public QueryRootQuery cart(com.shopify.graphql.support.ID id, CartQueryDefinition definition) {
            startSelection("cart", AbstractQuery.arguments(args("id", id)), () -> definition.define(new CartQuery(_queryBuilder)));
            return this;
        }
        // -- query fields: customer
    }

    public static class QueryRoot extends AbstractResponse {
        public QueryRoot(JsonObject fields) {
            super(fields);
        }

        public Localization getLocalization() {
            return getObject("localization", Localization::new);
        }

        // -- query answers: catalogue

        // -- query answers: content

        // -- query answers: checkout and cart

        public Cart getCart() {
            return getObject("cart", Cart::new);
        }
        // -- query answers: customer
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
            return CountryCode.fromGraphQl(getString("isoCode"));
        }

        public UnitSystem getUnitSystem() {
            String unitSystem = getString("unitSystem");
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

        public CheckoutQuery completedAt() {
            return field("completedAt");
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
            startSelection("availableShippingRates", "", () -> {
                _queryBuilder.append("ready,shippingRates{");
                definition.define(new ShippingRateQuery(_queryBuilder));
                _queryBuilder.append('}');
            });
            return this;
        }

        /** The first lines, as lineItems(first:){edges{node{...}}}. */
        public CheckoutQuery lineItems(int first, CheckoutLineItemQueryDefinition definition) {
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

    // ---- types: content (shop, pages, policies)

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
            startSelection("lines", AbstractQuery.arguments(args("first", first)), () -> edges(_queryBuilder,
                    () -> definition.define(new CartLineQuery(_queryBuilder))));
            return this;
        }

        /** discountCodes{code applicable}. */
        public CartQuery discountCodes() {
            return field("discountCodes{code,applicable}");
        }
    }

    public static class Cart extends FieldsResponse {
        public Cart(JsonObject fields) {
            super(fields);
        }

        public List<CartLine> getLines() {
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
            startSelection("merchandise", "", () -> definition.define(new MerchandiseQuery(_queryBuilder)));
            return this;
        }

        /** sellingPlanAllocation{sellingPlan{id}}. */
        public CartLineQuery sellingPlanAllocation() {
            return field("sellingPlanAllocation{sellingPlan{id}}");
        }

        /** discountAllocations{discountedAmount{amount}}. */
        public CartLineQuery discountAllocations() {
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
}
