package ua.calvatix.livechannels.model;

import io.requery.CascadeAction;
import io.requery.meta.Cardinality;
import io.requery.meta.n;
import io.requery.meta.q;
import io.requery.meta.r;
import io.requery.meta.s;
import io.requery.proxy.PropertyState;
import io.requery.proxy.m;
import io.requery.proxy.v;

import java.util.List;

/**
 * Channel row persisted through requery. Every getter and setter goes through proxy rather than
 * the private fields. The library reaches those fields only through the accessor objects built in
 * the static block. A new field therefore needs its own accessor and its own registration on
 * $TYPE, like the others.
 */
public class ChannelEntity implements Channel {

    public static final n<ChannelEntity, Integer> UNIQUE_ID;

    public static final io.requery.meta.a<ChannelEntity, List<Category>> CATEGORIES;

    public static final n<ChannelEntity, Integer> ORDER_NUMBER;

    public static final n<ChannelEntity, Integer> INEXT_ID;

    public static final q<ChannelEntity, String> LOGO_URL;

    public static final q<ChannelEntity, String> STREAM_URL;

    public static final q<ChannelEntity, String> TITLE;

    public static final q<ChannelEntity, String> GROUP_TITLE;

    public static final q<ChannelEntity, String> TVG_NAME;

    public static final q<ChannelEntity, String> CUSTOM_USER_AGENT;

    public static final n<ChannelEntity, Integer> SELECTED_AUDIO;

    public static final n<ChannelEntity, Integer> SCALE_MODE;

    /**
     * Assigned as the very last step of the static block and null until then.
     */
    public static final r<ChannelEntity> $TYPE;

    private PropertyState uniqueIdState;

    private PropertyState categoriesState;

    private PropertyState orderNumberState;

    private PropertyState inextIdState;

    private PropertyState logoUrlState;

    private PropertyState streamUrlState;

    private PropertyState titleState;

    private PropertyState groupTitleState;

    private PropertyState tvgNameState;

    private PropertyState customUserAgentState;

    private PropertyState selectedAudioState;

    private PropertyState scaleModeState;

    private int uniqueId;

    private List<Category> categories;

    private int orderNumber;

    private int inextId;

    private String logoUrl;

    private String streamUrl;

    private String title;

    private String groupTitle;

    private String tvgName;

    private String customUserAgent;

    private int selectedAudio;

    private int scaleMode;

    /**
     * Reads $TYPE when the instance is created. The factory registered below is only called after
     * the static block has finished, so it sees the built type. Creating a ChannelEntity inside
     * the static block before $TYPE is assigned would hand this proxy a null type.
     */
    private final transient io.requery.proxy.h_2<ChannelEntity> proxy =
        new io.requery.proxy.h_2<>(this, $TYPE);

    /**
     * Equality is delegated to the proxy, and hashCode uses the same proxy. Change the two
     * together so that equal entities keep hashing alike.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof ChannelEntity && ((ChannelEntity) o).proxy.equals(proxy);
    }

    @Override
    public List<Category> getCategories() {
        return proxy.a(CATEGORIES);
    }

    @Override
    public String getCustomUserAgent() {
        return proxy.a(CUSTOM_USER_AGENT);
    }

    @Override
    public String getGroupTitle() {
        return proxy.a(GROUP_TITLE);
    }

    @Override
    public int getInextId() {
        return proxy.a(INEXT_ID);
    }

    @Override
    public String getLogoUrl() {
        return proxy.a(LOGO_URL);
    }

    @Override
    public int getOrderNumber() {
        return proxy.a(ORDER_NUMBER);
    }

    @Override
    public int getScaleMode() {
        return proxy.a(SCALE_MODE);
    }

    @Override
    public int getSelectedAudio() {
        return proxy.a(SELECTED_AUDIO);
    }

    @Override
    public String getStreamUrl() {
        return proxy.a(STREAM_URL);
    }

    @Override
    public String getTitle() {
        return proxy.a(TITLE);
    }

    @Override
    public String getTvgName() {
        return proxy.a(TVG_NAME);
    }

    @Override
    public int getUniqueId() {
        return proxy.a(UNIQUE_ID);
    }

    @Override
    public int hashCode() {
        return proxy.hashCode();
    }

    public void setCustomUserAgent(String customUserAgent) {
        proxy.a(CUSTOM_USER_AGENT, customUserAgent);
    }

    public void setGroupTitle(String groupTitle) {
        proxy.a(GROUP_TITLE, groupTitle);
    }

    /**
     * The int setters box with Integer.valueOf because the proxy takes object values.
     */
    public void setInextId(int inextId) {
        proxy.a(INEXT_ID, Integer.valueOf(inextId));
    }

    public void setLogoUrl(String logoUrl) {
        proxy.a(LOGO_URL, logoUrl);
    }

    public void setOrderNumber(int orderNumber) {
        proxy.a(ORDER_NUMBER, Integer.valueOf(orderNumber));
    }

    public void setScaleMode(int scaleMode) {
        proxy.a(SCALE_MODE, Integer.valueOf(scaleMode));
    }

    public void setSelectedAudio(int selectedAudio) {
        proxy.a(SELECTED_AUDIO, Integer.valueOf(selectedAudio));
    }

    public void setStreamUrl(String streamUrl) {
        proxy.a(STREAM_URL, streamUrl);
    }

    public void setTitle(String title) {
        proxy.a(TITLE, title);
    }

    public void setTvgName(String tvgName) {
        proxy.a(TVG_NAME, tvgName);
    }

    public void setUniqueId(int uniqueId) {
        proxy.a(UNIQUE_ID, Integer.valueOf(uniqueId));
    }

    @Override
    public String toString() {
        return proxy.toString();
    }

    static {
        // Each int property gets both a primitive and a boxed setter. Here the boxed one unboxes
        // directly, so a null Integer throws NullPointerException. The same holds for inextId,
        // selectedAudio and scaleMode; only orderNumber guards against null.
        io.requery.meta.b uniqueIdBuilder = new io.requery.meta.b<>("uniqueId", int.class);
        uniqueIdBuilder.a(new m<ChannelEntity>() {
            @Override
            public Integer get(ChannelEntity object) {
                return object.uniqueId;
            }

            @Override
            public void a(ChannelEntity object, int value) {
                object.uniqueId = value;
            }

            @Override
            public void a(ChannelEntity object, Integer value) {
                object.uniqueId = value;
            }

            @Override
            public int g(ChannelEntity object) {
                return object.uniqueId;
            }
        });

        uniqueIdBuilder.b("getUniqueId");
        uniqueIdBuilder.b(new v<ChannelEntity, PropertyState>() {

            @Override
            public PropertyState get(ChannelEntity object) {
                return object.uniqueIdState;
            }

            @Override
            public void a(ChannelEntity object, PropertyState value) {
                object.uniqueIdState = value;
            }
        });
        uniqueIdBuilder.c(true);
        uniqueIdBuilder.b(false);
        uniqueIdBuilder.f(false);
        uniqueIdBuilder.d(false);
        uniqueIdBuilder.e(false);
        uniqueIdBuilder.g(false);
        UNIQUE_ID = uniqueIdBuilder.f0();

        // Collection attribute with container type List and element type Category. Both must stay
        // in step with the type of the categories field.
        io.requery.meta.b categoriesBuilder = new io.requery.meta.m<>("categories", List.class, Category.class);
        categoriesBuilder.a(new v<ChannelEntity, List<Category>>() {
            @Override
            public List<Category> get(ChannelEntity object) {
                return object.categories;
            }

            @Override
            public void a(ChannelEntity object, List<Category> value) {
                object.categories = value;
            }
        });

        categoriesBuilder.b("getCategories");
        categoriesBuilder.b(new v<ChannelEntity, PropertyState>() {

            @Override
            public PropertyState get(ChannelEntity object) {
                return object.categoriesState;
            }

            @Override
            public void a(ChannelEntity object, PropertyState value) {
                object.categoriesState = value;
            }
        });
        categoriesBuilder.b(false);
        categoriesBuilder.f(true);
        categoriesBuilder.d(false);
        categoriesBuilder.e(true);
        categoriesBuilder.g(false);
        // Only DELETE is listed as the cascade action for this relation.
        categoriesBuilder.a(new CascadeAction[]{CascadeAction.DELETE});
        // Many-to-many through the ChannelCategory link class. The opposite side of the relation
        // is CategoryEntity.CHANNELS.
        categoriesBuilder.a(Cardinality.MANY_TO_MANY);
        categoriesBuilder.a(ChannelCategory.class);
        // CategoryEntity.CHANNELS is read only when get() is called, not while this static block
        // runs. A class-initialisation cycle between the two entity classes could otherwise see
        // that field still unassigned.
        categoriesBuilder.a(new io.requery.util.k.c_2<io.requery.meta.a>() {
            @Override
            public io.requery.meta.a get() {
                return CategoryEntity.CHANNELS;
            }
        });
        CATEGORIES = categoriesBuilder.e0();

        // The attribute is named "displayNumber", while the field, getter and constant use
        // orderNumber. Code that looks this attribute up by name must use "displayNumber".
        io.requery.meta.b orderNumberBuilder = new io.requery.meta.b<>("displayNumber", int.class);
        orderNumberBuilder.a(new m<ChannelEntity>() {
            @Override
            public Integer get(ChannelEntity object) {
                return object.orderNumber;
            }

            @Override
            public void a(ChannelEntity object, int value) {
                object.orderNumber = value;
            }

            @Override
            public void a(ChannelEntity object, Integer value) {
                // A null value is ignored and the previous number is kept. The other int
                // properties throw on null instead.
                if (value != null) {
                    object.orderNumber = value;
                }
            }

            @Override
            public int g(ChannelEntity object) {
                return object.orderNumber;
            }
        });

        orderNumberBuilder.b("getOrderNumber");
        orderNumberBuilder.b(new v<ChannelEntity, PropertyState>() {

            @Override
            public PropertyState get(ChannelEntity object) {
                return object.orderNumberState;
            }

            @Override
            public void a(ChannelEntity object, PropertyState value) {
                object.orderNumberState = value;
            }
        });
        orderNumberBuilder.b(false);
        orderNumberBuilder.f(false);
        orderNumberBuilder.d(false);
        orderNumberBuilder.e(true);
        orderNumberBuilder.g(false);
        ORDER_NUMBER = orderNumberBuilder.f0();

        io.requery.meta.b inextIdBuilder = new io.requery.meta.b<>("inextId", int.class);
        inextIdBuilder.a(new m<ChannelEntity>() {
            @Override
            public Integer get(ChannelEntity object) {
                return object.inextId;
            }

            @Override
            public void a(ChannelEntity object, int value) {
                object.inextId = value;
            }

            @Override
            public void a(ChannelEntity object, Integer value) {
                object.inextId = value;
            }

            @Override
            public int g(ChannelEntity object) {
                return object.inextId;
            }
        });

        inextIdBuilder.b("getInextId");
        inextIdBuilder.b(new v<ChannelEntity, PropertyState>() {

            @Override
            public PropertyState get(ChannelEntity object) {
                return object.inextIdState;
            }

            @Override
            public void a(ChannelEntity object, PropertyState value) {
                object.inextIdState = value;
            }
        });
        inextIdBuilder.b(false);
        inextIdBuilder.f(false);
        inextIdBuilder.d(false);
        inextIdBuilder.e(false);
        inextIdBuilder.g(false);
        INEXT_ID = inextIdBuilder.f0();

        // String properties use the plain object accessor, since a String field can hold null
        // directly.
        io.requery.meta.b logoUrlBuilder = new io.requery.meta.b<>("logoUrl", String.class);
        logoUrlBuilder.a(new v<ChannelEntity, String>() {
            @Override
            public String get(ChannelEntity object) {
                return object.logoUrl;
            }

            @Override
            public void a(ChannelEntity object, String value) {
                object.logoUrl = value;
            }
        });

        logoUrlBuilder.b("getLogoUrl");
        logoUrlBuilder.b(new v<ChannelEntity, PropertyState>() {

            @Override
            public PropertyState get(ChannelEntity object) {
                return object.logoUrlState;
            }

            @Override
            public void a(ChannelEntity object, PropertyState value) {
                object.logoUrlState = value;
            }
        });
        logoUrlBuilder.b(false);
        logoUrlBuilder.f(false);
        logoUrlBuilder.d(false);
        logoUrlBuilder.e(true);
        logoUrlBuilder.g(false);
        LOGO_URL = logoUrlBuilder.g0();

        io.requery.meta.b streamUrlBuilder = new io.requery.meta.b<>("streamUrl", String.class);
        streamUrlBuilder.a(new v<ChannelEntity, String>() {
            @Override
            public String get(ChannelEntity object) {
                return object.streamUrl;
            }

            @Override
            public void a(ChannelEntity object, String value) {
                object.streamUrl = value;
            }
        });

        streamUrlBuilder.b("getStreamUrl");
        streamUrlBuilder.b(new v<ChannelEntity, PropertyState>() {

            @Override
            public PropertyState get(ChannelEntity object) {
                return object.streamUrlState;
            }

            @Override
            public void a(ChannelEntity object, PropertyState value) {
                object.streamUrlState = value;
            }
        });
        streamUrlBuilder.b(false);
        streamUrlBuilder.f(false);
        streamUrlBuilder.d(false);
        streamUrlBuilder.e(true);
        streamUrlBuilder.g(false);
        STREAM_URL = streamUrlBuilder.g0();

        io.requery.meta.b titleBuilder = new io.requery.meta.b<>("title", String.class);
        titleBuilder.a(new v<ChannelEntity, String>() {
            @Override
            public String get(ChannelEntity object) {
                return object.title;
            }

            @Override
            public void a(ChannelEntity object, String value) {
                object.title = value;
            }
        });

        titleBuilder.b("getTitle");
        titleBuilder.b(new v<ChannelEntity, PropertyState>() {

            @Override
            public PropertyState get(ChannelEntity object) {
                return object.titleState;
            }

            @Override
            public void a(ChannelEntity object, PropertyState value) {
                object.titleState = value;
            }
        });
        titleBuilder.b(false);
        titleBuilder.f(false);
        titleBuilder.d(false);
        titleBuilder.e(true);
        titleBuilder.g(false);
        TITLE = titleBuilder.g0();

        io.requery.meta.b groupTitleBuilder = new io.requery.meta.b<>("groupTitle", String.class);
        groupTitleBuilder.a(new v<ChannelEntity, String>() {
            @Override
            public String get(ChannelEntity object) {
                return object.groupTitle;
            }

            @Override
            public void a(ChannelEntity object, String value) {
                object.groupTitle = value;
            }
        });

        groupTitleBuilder.b("getGroupTitle");
        groupTitleBuilder.b(new v<ChannelEntity, PropertyState>() {

            @Override
            public PropertyState get(ChannelEntity object) {
                return object.groupTitleState;
            }

            @Override
            public void a(ChannelEntity object, PropertyState value) {
                object.groupTitleState = value;
            }
        });
        groupTitleBuilder.b(false);
        groupTitleBuilder.f(false);
        groupTitleBuilder.d(false);
        groupTitleBuilder.e(true);
        groupTitleBuilder.g(false);
        GROUP_TITLE = groupTitleBuilder.g0();

        io.requery.meta.b tvgNameBuilder = new io.requery.meta.b<>("tvgName", String.class);
        tvgNameBuilder.a(new v<ChannelEntity, String>() {
            @Override
            public String get(ChannelEntity object) {
                return object.tvgName;
            }

            @Override
            public void a(ChannelEntity object, String value) {
                object.tvgName = value;
            }
        });

        tvgNameBuilder.b("getTvgName");
        tvgNameBuilder.b(new v<ChannelEntity, PropertyState>() {

            @Override
            public PropertyState get(ChannelEntity object) {
                return object.tvgNameState;
            }

            @Override
            public void a(ChannelEntity object, PropertyState value) {
                object.tvgNameState = value;
            }
        });
        tvgNameBuilder.b(false);
        tvgNameBuilder.f(false);
        tvgNameBuilder.d(false);
        tvgNameBuilder.e(true);
        tvgNameBuilder.g(false);
        TVG_NAME = tvgNameBuilder.g0();

        io.requery.meta.b customUserAgentBuilder = new io.requery.meta.b<>("customUserAgent", String.class);
        customUserAgentBuilder.a(new v<ChannelEntity, String>() {
            @Override
            public String get(ChannelEntity object) {
                return object.customUserAgent;
            }

            @Override
            public void a(ChannelEntity object, String value) {
                object.customUserAgent = value;
            }
        });

        customUserAgentBuilder.b("getCustomUserAgent");
        customUserAgentBuilder.b(new v<ChannelEntity, PropertyState>() {

            @Override
            public PropertyState get(ChannelEntity object) {
                return object.customUserAgentState;
            }

            @Override
            public void a(ChannelEntity object, PropertyState value) {
                object.customUserAgentState = value;
            }
        });
        customUserAgentBuilder.b(false);
        customUserAgentBuilder.f(false);
        customUserAgentBuilder.d(false);
        customUserAgentBuilder.e(true);
        customUserAgentBuilder.g(false);
        CUSTOM_USER_AGENT = customUserAgentBuilder.g0();

        io.requery.meta.b selectedAudioBuilder = new io.requery.meta.b<>("selectedAudio", int.class);
        selectedAudioBuilder.a(new m<ChannelEntity>() {
            @Override
            public Integer get(ChannelEntity object) {
                return object.selectedAudio;
            }

            @Override
            public void a(ChannelEntity object, int value) {
                object.selectedAudio = value;
            }

            @Override
            public void a(ChannelEntity object, Integer value) {
                object.selectedAudio = value;
            }

            @Override
            public int g(ChannelEntity object) {
                return object.selectedAudio;
            }
        });

        selectedAudioBuilder.b("getSelectedAudio");
        selectedAudioBuilder.b(new v<ChannelEntity, PropertyState>() {

            @Override
            public PropertyState get(ChannelEntity object) {
                return object.selectedAudioState;
            }

            @Override
            public void a(ChannelEntity object, PropertyState value) {
                object.selectedAudioState = value;
            }
        });
        selectedAudioBuilder.b(false);
        selectedAudioBuilder.f(false);
        selectedAudioBuilder.d(false);
        selectedAudioBuilder.e(false);
        selectedAudioBuilder.g(false);
        SELECTED_AUDIO = selectedAudioBuilder.f0();

        io.requery.meta.b scaleModeBuilder = new io.requery.meta.b<>("scaleMode", int.class);
        scaleModeBuilder.a(new m<ChannelEntity>() {
            @Override
            public Integer get(ChannelEntity object) {
                return object.scaleMode;
            }

            @Override
            public void a(ChannelEntity object, int value) {
                object.scaleMode = value;
            }

            @Override
            public void a(ChannelEntity object, Integer value) {
                object.scaleMode = value;
            }

            @Override
            public int g(ChannelEntity object) {
                return object.scaleMode;
            }
        });

        scaleModeBuilder.b("getScaleMode");
        scaleModeBuilder.b(new v<ChannelEntity, PropertyState>() {

            @Override
            public PropertyState get(ChannelEntity object) {
                return object.scaleModeState;
            }

            @Override
            public void a(ChannelEntity object, PropertyState value) {
                object.scaleModeState = value;
            }
        });
        scaleModeBuilder.b(false);
        scaleModeBuilder.f(false);
        scaleModeBuilder.d(false);
        scaleModeBuilder.e(false);
        scaleModeBuilder.g(false);
        SCALE_MODE = scaleModeBuilder.f0();

        // The type name is "channels", not the class name. CustomPlaylistEntity uses
        // "CustomPlaylist" instead, so neither name follows a rule that can be derived from the
        // other.
        s typeBuilder = new s<>(ChannelEntity.class, "channels");
        typeBuilder.a(Channel.class);
        typeBuilder.a(true);
        typeBuilder.b(false);
        typeBuilder.c(false);
        typeBuilder.d(false);
        typeBuilder.e(false);
        // Factory for new instances. It runs only after $TYPE is set, so each entity's proxy
        // receives the built type.
        typeBuilder.a(new io.requery.util.k.c_2<ChannelEntity>() {
            @Override
            public ChannelEntity get() {
                return new ChannelEntity();
            }
        });
        // Returns the same proxy that the getters and setters use. Values the library sets through
        // it are exactly what the getters return.
        typeBuilder.a(new io.requery.util.k.a<ChannelEntity, io.requery.proxy.h_2<ChannelEntity>>() {
            @Override
            public io.requery.proxy.h_2<ChannelEntity> a(ChannelEntity entity) {
                return entity.proxy;
            }
        });
        // Every attribute built above must be passed here; one that is left out is not part of
        // $TYPE. The order here differs from the declaration order.
        typeBuilder.a(CUSTOM_USER_AGENT);
        typeBuilder.a(TVG_NAME);
        typeBuilder.a(SCALE_MODE);
        typeBuilder.a(STREAM_URL);
        typeBuilder.a(INEXT_ID);
        typeBuilder.a(LOGO_URL);
        typeBuilder.a(ORDER_NUMBER);
        typeBuilder.a(TITLE);
        typeBuilder.a(SELECTED_AUDIO);
        typeBuilder.a(UNIQUE_ID);
        typeBuilder.a(CATEGORIES);
        typeBuilder.a(GROUP_TITLE);
        // Must stay the last step. Each attribute constant passed above has to be assigned first,
        // because a static final field is null before its assignment.
        $TYPE = typeBuilder.b();
    }

}
