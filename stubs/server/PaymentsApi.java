// Part of the replacement server (stubs/server): the payment side of the shop, https://elb.deposit.shopifycs.com.
// POST /sessions {"credit_card": {number, first_name, last_name, month, year, verification_value}} is the
// card vault: a card that passes its checks (Luhn number, month, a year not past, 3-4 digit code) gets a
// session id to pay a checkout with. The payment processor behind the Storefront completions
// (StorefrontCheckout) declines every payment: no start, setting or app call changes that. Only a test's
// own request POST /processor/approve-next (no body) makes it approve the next payment, once.
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class PaymentsApi implements StubServer.Api {
    private static final Set<String> sessions = new HashSet<>();
    private static int approvals;

    @Override
    public boolean handles(StubServer.Request request) {
        return request.host.equals("elb.deposit.shopifycs.com");
    }

    @Override
    @SuppressWarnings("unchecked")
    public StubServer.Response answer(StubServer.Request request) {
        switch (request.method + " " + request.path) {
            case "POST /sessions":
                Map<String, Object> card = (Map<String, Object>) ((Map<String, Object>) Json.parse(request.body)).get("credit_card");
                String refusal = refusal(card);
                if (refusal != null) {
                    return new StubServer.Response(422, Map.of("errors", Map.of("credit_card", refusal)));
                }
                String id = "west-" + java.util.UUID.randomUUID();
                sessions.add(id);
                return new StubServer.Response(200, Map.of("id", id));
            case "POST /processor/approve-next":
                approvals++;
                return new StubServer.Response(200, Map.of("approvals", approvals));
            default:
                return new StubServer.Response(404, Map.of("error", "no such endpoint"));
        }
    }

    private static String refusal(Map<String, Object> card) {
        String number = String.valueOf(card.get("number")).replace(" ", "");
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = Character.digit(number.charAt(number.length() - 1 - i), 10);
            if (digit < 0) {
                return "number is invalid";
            }
            sum += i % 2 == 0 ? digit : digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
        }
        if (number.length() < 12 || sum % 10 != 0) {
            return "number is invalid";
        }
        try {
            int month = Integer.parseInt(String.valueOf(card.get("month")));
            int year = Integer.parseInt(String.valueOf(card.get("year")));
            java.time.YearMonth expiry = java.time.YearMonth.of(year < 100 ? 2000 + year : year, month);
            if (expiry.isBefore(java.time.YearMonth.now())) {
                return "card is expired";
            }
        } catch (RuntimeException e) {
            return "expiry is invalid";
        }
        return String.valueOf(card.get("verification_value")).matches("\\d{3,4}") ? null : "verification value is invalid";
    }

    static synchronized boolean hasSession(String id) {
        return sessions.contains(id);
    }

    /** Charges a payment: null when approved (a test's approval is used up), else the decline message. */
    static synchronized String charge() {
        if (approvals > 0) {
            approvals--;
            return null;
        }
        return "Your card was declined.";
    }
}
