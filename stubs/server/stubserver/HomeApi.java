// Part of the stand-in backend server (see StubServer.java): what Home and the common screen frame
// (MyActivity's cart badge) call beyond Api.java. E1, E2, E14, E24, E45, E55, E64 and E70 are in
// Api.java; this file adds the least of the cart that the badge needs (E15, owned by the cart area).
package stubserver;

final class HomeApi {
    private final Catalog cat;
    private final State st;

    HomeApi(Catalog cat, State st) {
        this.cat = cat;
        this.st = st;
    }

    void routes(StubServer.Routes r) {
        r.add("POST", "/v1/cart/additem", this::cartAdd);                        // E15
    }

    /** E15: POST session_key, vol_id, title_id, subscription_id; 1202 when the item is in the cart already. */
    Object cartAdd(Req r) {
        State.Session s = st.session(r.param("session_key", r.sessionKey()));
        if (s == null) return Api.expired();
        Catalog.Title t = cat.title(r.param("title_id", ""));
        if (t == null || (cat.issue(r.param("vol_id", "")) == null && !"0".equals(r.param("vol_id")))) return Api.fail(1201, "No such item");
        State.Cart c = st.cart(s.userId);
        String key = t.id + "-" + r.param("vol_id") + "-" + r.param("subscription_id", "1");
        if (c.items.containsKey(key)) return Api.fail(1202, "Item already exists in cart");
        State.CartItem it = new State.CartItem();
        it.titleId = String.valueOf(t.id);
        it.volumeId = Integer.parseInt(r.param("vol_id"));
        it.subscriptionId = r.param("subscription_id", "1");
        it.time = System.currentTimeMillis() / 1000;
        c.items.put(key, it);
        return Api.ok("cart_key", c.key);
    }
}
