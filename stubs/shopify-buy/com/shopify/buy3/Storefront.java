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

        public Shop getShop() {
            return getObject("shop", Shop::new);
        }

        public PageConnection getPages() {
            return getObject("pages", PageConnection::new);
        }

        // -- query answers: checkout and cart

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

        // -- mutation fields: customer
    }

    public static class Mutation extends AbstractResponse {
        public Mutation(JsonObject fields) {
            super(fields);
        }

        // -- mutation answers: checkout and cart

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

    // ---- types: customer
}
