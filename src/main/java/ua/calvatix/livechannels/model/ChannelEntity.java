/*
 * Maps a channel record to a table named "channels" through requery's metadata and proxy API. A
 * static block builds one attribute per column. Each attribute gets an accessor for a private
 * backing field and a second accessor for that column's PropertyState field, and all of them are
 * then registered in $TYPE. Every public getter and setter goes through the per-instance
 * EntityProxy, which uses those attributes to reach the fields, so the public methods never touch
 * the fields themselves. Equality, hashing and the text form are also delegated to that proxy.
 */
package ua.calvatix.livechannels.model;

import io.requery.CascadeAction;
import io.requery.meta.Attribute;
import io.requery.meta.AttributeBuilder;
import io.requery.meta.Cardinality;
import io.requery.meta.ListAttributeBuilder;
import io.requery.meta.NumericAttribute;
import io.requery.meta.StringAttribute;
import io.requery.meta.Type;
import io.requery.meta.TypeBuilder;
import io.requery.proxy.EntityProxy;
import io.requery.proxy.PropertyState;
import io.requery.proxy.IntProperty;
import io.requery.proxy.Property;
import io.requery.util.function.Function;
import io.requery.util.function.Supplier;

import java.util.List;

public class ChannelEntity implements Channel {

    /**
     * Key attribute. It is not marked as generated and not read-only, so callers must put a value
     * in through setUniqueId before the row is stored.
     */
    public static final NumericAttribute<ChannelEntity, Integer> UNIQUE_ID;

    /**
     * Many-to-many link to Category, defined in the static block together with its mapping to
     * CategoryEntity.CHANNELS.
     */
    public static final Attribute<ChannelEntity, List<Category>> CATEGORIES;

    public static final NumericAttribute<ChannelEntity, Integer> ORDER_NUMBER;

    public static final NumericAttribute<ChannelEntity, Integer> INEXT_ID;

    public static final StringAttribute<ChannelEntity, String> LOGO_URL;

    public static final StringAttribute<ChannelEntity, String> STREAM_URL;

    public static final StringAttribute<ChannelEntity, String> TITLE;

    public static final StringAttribute<ChannelEntity, String> GROUP_TITLE;

    public static final StringAttribute<ChannelEntity, String> TVG_NAME;

    public static final StringAttribute<ChannelEntity, String> CUSTOM_USER_AGENT;

    public static final NumericAttribute<ChannelEntity, Integer> SELECTED_AUDIO;

    public static final NumericAttribute<ChannelEntity, Integer> SCALE_MODE;

    /**
     * Entity metadata, assembled at the very end of the static block. Every instance's proxy is
     * built from it, so it has to exist before any ChannelEntity is constructed.
     */
    public static final Type<ChannelEntity> $TYPE;

    /**
     * PropertyState slots, one per column, read and written by the proxy through the state
     * accessors registered in the static block. This class never reads them itself.
     */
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

    /**
     * Raw column values. Only the accessor objects in the static block read or write these fields;
     * every public method reaches them through the proxy.
     */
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
     * Created per instance from $TYPE. Static initialization completes before any constructor
     * runs, so $TYPE is already built at this point. It is transient, so Java serialization skips
     * it.
     */
    private final transient EntityProxy<ChannelEntity> proxy =
        new EntityProxy<>(this, $TYPE);

    /**
     * Two channels are equal when their proxies compare equal, so identity is decided by the proxy
     * and not by comparing fields here.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof ChannelEntity && ((ChannelEntity) o).proxy.equals(proxy);
    }

    /**
     * Returns the linked categories as held by the proxy. There is no matching setter because
     * CATEGORIES is registered as read-only.
     */
    @Override
    public List<Category> getCategories() {
        return proxy.get(CATEGORIES);
    }

    @Override
    public String getCustomUserAgent() {
        return proxy.get(CUSTOM_USER_AGENT);
    }

    @Override
    public String getGroupTitle() {
        return proxy.get(GROUP_TITLE);
    }

    @Override
    public int getInextId() {
        return proxy.get(INEXT_ID);
    }

    @Override
    public String getLogoUrl() {
        return proxy.get(LOGO_URL);
    }

    @Override
    public int getOrderNumber() {
        return proxy.get(ORDER_NUMBER);
    }

    @Override
    public int getScaleMode() {
        return proxy.get(SCALE_MODE);
    }

    @Override
    public int getSelectedAudio() {
        return proxy.get(SELECTED_AUDIO);
    }

    @Override
    public String getStreamUrl() {
        return proxy.get(STREAM_URL);
    }

    @Override
    public String getTitle() {
        return proxy.get(TITLE);
    }

    @Override
    public String getTvgName() {
        return proxy.get(TVG_NAME);
    }

    @Override
    public int getUniqueId() {
        return proxy.get(UNIQUE_ID);
    }

    /**
     * Delegates to the same proxy that equals uses, so channels that are equal also hash the same.
     */
    @Override
    public int hashCode() {
        return proxy.hashCode();
    }

    /**
     * Each setter writes through the proxy instead of assigning the field, which lets the proxy
     * record the change in that column's PropertyState.
     */
    public void setCustomUserAgent(String customUserAgent) {
        proxy.set(CUSTOM_USER_AGENT, customUserAgent);
    }

    public void setGroupTitle(String groupTitle) {
        proxy.set(GROUP_TITLE, groupTitle);
    }

    public void setInextId(int inextId) {
        proxy.set(INEXT_ID, inextId);
    }

    public void setLogoUrl(String logoUrl) {
        proxy.set(LOGO_URL, logoUrl);
    }

    public void setOrderNumber(int orderNumber) {
        proxy.set(ORDER_NUMBER, orderNumber);
    }

    public void setScaleMode(int scaleMode) {
        proxy.set(SCALE_MODE, scaleMode);
    }

    public void setSelectedAudio(int selectedAudio) {
        proxy.set(SELECTED_AUDIO, selectedAudio);
    }

    public void setStreamUrl(String streamUrl) {
        proxy.set(STREAM_URL, streamUrl);
    }

    public void setTitle(String title) {
        proxy.set(TITLE, title);
    }

    public void setTvgName(String tvgName) {
        proxy.set(TVG_NAME, tvgName);
    }

    /**
     * The key is not generated, so this setter is how a channel gets its key value.
     */
    public void setUniqueId(int uniqueId) {
        proxy.set(UNIQUE_ID, uniqueId);
    }

    /**
     * The text form comes from the proxy, not from the fields directly.
     */
    @Override
    public String toString() {
        return proxy.toString();
    }

    static {
        // Every attribute below follows the same steps: build it with a column name and Java type,
        // attach a value accessor for the backing field, give the getter name, attach a
        // PropertyState accessor, set the flags, then build it. All of them must exist before the
        // TypeBuilder at the end collects them.
        AttributeBuilder uniqueIdBuilder = new AttributeBuilder<>("uniqueId", int.class);
        // IntProperty gives the proxy primitive getInt and setInt paths next to the boxed get and
        // set, so int values can be moved without boxing.
        uniqueIdBuilder.setProperty(new IntProperty<ChannelEntity>() {
            @Override
            public Integer get(ChannelEntity object) {
                return object.uniqueId;
            }

            @Override
            public void setInt(ChannelEntity object, int value) {
                object.uniqueId = value;
            }

            // Unboxes the Integer, so a null value throws NullPointerException here. The order
            // number's setter is different: it skips null.
            @Override
            public void set(ChannelEntity object, Integer value) {
                object.uniqueId = value;
            }

            @Override
            public int getInt(ChannelEntity object) {
                return object.uniqueId;
            }
        });

        // Ties the attribute to its getter by method name.
        uniqueIdBuilder.setPropertyName("getUniqueId");
        // Lets the proxy store this column's PropertyState in a field on the entity itself.
        uniqueIdBuilder.setPropertyState(new Property<ChannelEntity, PropertyState>() {

            @Override
            public PropertyState get(ChannelEntity object) {
                return object.uniqueIdState;
            }

            @Override
            public void set(ChannelEntity object, PropertyState value) {
                object.uniqueIdState = value;
            }
        });
        // Key flags: the key is neither generated nor read-only, and it is non-nullable, so a
        // value is always taken from the entity.
        uniqueIdBuilder.setKey(true);
        uniqueIdBuilder.setGenerated(false);
        uniqueIdBuilder.setReadOnly(false);
        uniqueIdBuilder.setLazy(false);
        uniqueIdBuilder.setNullable(false);
        uniqueIdBuilder.setUnique(false);
        UNIQUE_ID = uniqueIdBuilder.buildNumeric();

        // List attribute. The element class Category is passed separately because List.class alone
        // carries no element type.
        AttributeBuilder categoriesBuilder = new ListAttributeBuilder<>("categories", List.class, Category.class);
        categoriesBuilder.setProperty(new Property<ChannelEntity, List<Category>>() {
            @Override
            public List<Category> get(ChannelEntity object) {
                return object.categories;
            }

            @Override
            public void set(ChannelEntity object, List<Category> value) {
                object.categories = value;
            }
        });

        categoriesBuilder.setPropertyName("getCategories");
        categoriesBuilder.setPropertyState(new Property<ChannelEntity, PropertyState>() {

            @Override
            public PropertyState get(ChannelEntity object) {
                return object.categoriesState;
            }

            @Override
            public void set(ChannelEntity object, PropertyState value) {
                object.categoriesState = value;
            }
        });
        categoriesBuilder.setGenerated(false);
        // Read-only, which matches the absence of a setCategories method.
        categoriesBuilder.setReadOnly(true);
        categoriesBuilder.setLazy(false);
        categoriesBuilder.setNullable(true);
        categoriesBuilder.setUnique(false);
        // With cascade action DELETE, deletes are carried along this relation when a channel is
        // deleted.
        categoriesBuilder.setCascadeAction(CascadeAction.DELETE);
        // Many-to-many: a channel may belong to several categories, and a category may hold
        // several channels.
        categoriesBuilder.setCardinality(Cardinality.MANY_TO_MANY);
        // The referenced class for this link is ChannelCategory, not Category.
        categoriesBuilder.setReferencedClass(ChannelCategory.class);
        // The opposite side, CategoryEntity.CHANNELS, is supplied lazily. It is read only when the
        // library calls this supplier, not while this static block runs.
        categoriesBuilder.setMappedAttribute(new Supplier<Attribute>() {
            @Override
            public Attribute get() {
                return CategoryEntity.CHANNELS;
            }
        });
        // Built with plain build rather than buildNumeric or buildString, since the value is a
        // list.
        CATEGORIES = categoriesBuilder.build();

        // The column is named "displayNumber", even though the field, getter and constant all use
        // orderNumber. Anything that refers to the attribute by name sees "displayNumber".
        AttributeBuilder orderNumberBuilder = new AttributeBuilder<>("displayNumber", int.class);
        orderNumberBuilder.setProperty(new IntProperty<ChannelEntity>() {
            @Override
            public Integer get(ChannelEntity object) {
                return object.orderNumber;
            }

            @Override
            public void setInt(ChannelEntity object, int value) {
                object.orderNumber = value;
            }

            // Unlike the other int setters, a null Integer is ignored and the previous value is
            // kept. For example, a stored 5 stays 5 when null arrives.
            @Override
            public void set(ChannelEntity object, Integer value) {
                if (value != null) {
                    object.orderNumber = value;
                }
            }

            @Override
            public int getInt(ChannelEntity object) {
                return object.orderNumber;
            }
        });

        orderNumberBuilder.setPropertyName("getOrderNumber");
        orderNumberBuilder.setPropertyState(new Property<ChannelEntity, PropertyState>() {

            @Override
            public PropertyState get(ChannelEntity object) {
                return object.orderNumberState;
            }

            @Override
            public void set(ChannelEntity object, PropertyState value) {
                object.orderNumberState = value;
            }
        });
        orderNumberBuilder.setGenerated(false);
        orderNumberBuilder.setReadOnly(false);
        orderNumberBuilder.setLazy(false);
        // Nullable is set to true, but the backing field is a primitive int. A null passed in is
        // therefore dropped by the boxed setter above rather than stored.
        orderNumberBuilder.setNullable(true);
        orderNumberBuilder.setUnique(false);
        ORDER_NUMBER = orderNumberBuilder.buildNumeric();

        AttributeBuilder inextIdBuilder = new AttributeBuilder<>("inextId", int.class);
        inextIdBuilder.setProperty(new IntProperty<ChannelEntity>() {
            @Override
            public Integer get(ChannelEntity object) {
                return object.inextId;
            }

            @Override
            public void setInt(ChannelEntity object, int value) {
                object.inextId = value;
            }

            @Override
            public void set(ChannelEntity object, Integer value) {
                object.inextId = value;
            }

            @Override
            public int getInt(ChannelEntity object) {
                return object.inextId;
            }
        });

        inextIdBuilder.setPropertyName("getInextId");
        inextIdBuilder.setPropertyState(new Property<ChannelEntity, PropertyState>() {

            @Override
            public PropertyState get(ChannelEntity object) {
                return object.inextIdState;
            }

            @Override
            public void set(ChannelEntity object, PropertyState value) {
                object.inextIdState = value;
            }
        });
        inextIdBuilder.setGenerated(false);
        inextIdBuilder.setReadOnly(false);
        inextIdBuilder.setLazy(false);
        // inextId is non-nullable, so its boxed setter above always expects a real number.
        inextIdBuilder.setNullable(false);
        inextIdBuilder.setUnique(false);
        INEXT_ID = inextIdBuilder.buildNumeric();

        AttributeBuilder logoUrlBuilder = new AttributeBuilder<>("logoUrl", String.class);
        logoUrlBuilder.setProperty(new Property<ChannelEntity, String>() {
            @Override
            public String get(ChannelEntity object) {
                return object.logoUrl;
            }

            @Override
            public void set(ChannelEntity object, String value) {
                object.logoUrl = value;
            }
        });

        logoUrlBuilder.setPropertyName("getLogoUrl");
        logoUrlBuilder.setPropertyState(new Property<ChannelEntity, PropertyState>() {

            @Override
            public PropertyState get(ChannelEntity object) {
                return object.logoUrlState;
            }

            @Override
            public void set(ChannelEntity object, PropertyState value) {
                object.logoUrlState = value;
            }
        });
        logoUrlBuilder.setGenerated(false);
        logoUrlBuilder.setReadOnly(false);
        logoUrlBuilder.setLazy(false);
        logoUrlBuilder.setNullable(true);
        logoUrlBuilder.setUnique(false);
        // buildString yields the StringAttribute type that LOGO_URL is declared with. The int
        // columns use buildNumeric instead.
        LOGO_URL = logoUrlBuilder.buildString();

        AttributeBuilder streamUrlBuilder = new AttributeBuilder<>("streamUrl", String.class);
        streamUrlBuilder.setProperty(new Property<ChannelEntity, String>() {
            @Override
            public String get(ChannelEntity object) {
                return object.streamUrl;
            }

            @Override
            public void set(ChannelEntity object, String value) {
                object.streamUrl = value;
            }
        });

        streamUrlBuilder.setPropertyName("getStreamUrl");
        streamUrlBuilder.setPropertyState(new Property<ChannelEntity, PropertyState>() {

            @Override
            public PropertyState get(ChannelEntity object) {
                return object.streamUrlState;
            }

            @Override
            public void set(ChannelEntity object, PropertyState value) {
                object.streamUrlState = value;
            }
        });
        streamUrlBuilder.setGenerated(false);
        streamUrlBuilder.setReadOnly(false);
        streamUrlBuilder.setLazy(false);
        streamUrlBuilder.setNullable(true);
        streamUrlBuilder.setUnique(false);
        STREAM_URL = streamUrlBuilder.buildString();

        AttributeBuilder titleBuilder = new AttributeBuilder<>("title", String.class);
        titleBuilder.setProperty(new Property<ChannelEntity, String>() {
            @Override
            public String get(ChannelEntity object) {
                return object.title;
            }

            @Override
            public void set(ChannelEntity object, String value) {
                object.title = value;
            }
        });

        titleBuilder.setPropertyName("getTitle");
        titleBuilder.setPropertyState(new Property<ChannelEntity, PropertyState>() {

            @Override
            public PropertyState get(ChannelEntity object) {
                return object.titleState;
            }

            @Override
            public void set(ChannelEntity object, PropertyState value) {
                object.titleState = value;
            }
        });
        titleBuilder.setGenerated(false);
        titleBuilder.setReadOnly(false);
        titleBuilder.setLazy(false);
        titleBuilder.setNullable(true);
        titleBuilder.setUnique(false);
        TITLE = titleBuilder.buildString();

        AttributeBuilder groupTitleBuilder = new AttributeBuilder<>("groupTitle", String.class);
        groupTitleBuilder.setProperty(new Property<ChannelEntity, String>() {
            @Override
            public String get(ChannelEntity object) {
                return object.groupTitle;
            }

            @Override
            public void set(ChannelEntity object, String value) {
                object.groupTitle = value;
            }
        });

        groupTitleBuilder.setPropertyName("getGroupTitle");
        groupTitleBuilder.setPropertyState(new Property<ChannelEntity, PropertyState>() {

            @Override
            public PropertyState get(ChannelEntity object) {
                return object.groupTitleState;
            }

            @Override
            public void set(ChannelEntity object, PropertyState value) {
                object.groupTitleState = value;
            }
        });
        groupTitleBuilder.setGenerated(false);
        groupTitleBuilder.setReadOnly(false);
        groupTitleBuilder.setLazy(false);
        groupTitleBuilder.setNullable(true);
        groupTitleBuilder.setUnique(false);
        GROUP_TITLE = groupTitleBuilder.buildString();

        AttributeBuilder tvgNameBuilder = new AttributeBuilder<>("tvgName", String.class);
        tvgNameBuilder.setProperty(new Property<ChannelEntity, String>() {
            @Override
            public String get(ChannelEntity object) {
                return object.tvgName;
            }

            @Override
            public void set(ChannelEntity object, String value) {
                object.tvgName = value;
            }
        });

        tvgNameBuilder.setPropertyName("getTvgName");
        tvgNameBuilder.setPropertyState(new Property<ChannelEntity, PropertyState>() {

            @Override
            public PropertyState get(ChannelEntity object) {
                return object.tvgNameState;
            }

            @Override
            public void set(ChannelEntity object, PropertyState value) {
                object.tvgNameState = value;
            }
        });
        tvgNameBuilder.setGenerated(false);
        tvgNameBuilder.setReadOnly(false);
        tvgNameBuilder.setLazy(false);
        tvgNameBuilder.setNullable(true);
        tvgNameBuilder.setUnique(false);
        TVG_NAME = tvgNameBuilder.buildString();

        AttributeBuilder customUserAgentBuilder = new AttributeBuilder<>("customUserAgent", String.class);
        customUserAgentBuilder.setProperty(new Property<ChannelEntity, String>() {
            @Override
            public String get(ChannelEntity object) {
                return object.customUserAgent;
            }

            @Override
            public void set(ChannelEntity object, String value) {
                object.customUserAgent = value;
            }
        });

        customUserAgentBuilder.setPropertyName("getCustomUserAgent");
        customUserAgentBuilder.setPropertyState(new Property<ChannelEntity, PropertyState>() {

            @Override
            public PropertyState get(ChannelEntity object) {
                return object.customUserAgentState;
            }

            @Override
            public void set(ChannelEntity object, PropertyState value) {
                object.customUserAgentState = value;
            }
        });
        customUserAgentBuilder.setGenerated(false);
        customUserAgentBuilder.setReadOnly(false);
        customUserAgentBuilder.setLazy(false);
        customUserAgentBuilder.setNullable(true);
        customUserAgentBuilder.setUnique(false);
        CUSTOM_USER_AGENT = customUserAgentBuilder.buildString();

        AttributeBuilder selectedAudioBuilder = new AttributeBuilder<>("selectedAudio", int.class);
        selectedAudioBuilder.setProperty(new IntProperty<ChannelEntity>() {
            @Override
            public Integer get(ChannelEntity object) {
                return object.selectedAudio;
            }

            @Override
            public void setInt(ChannelEntity object, int value) {
                object.selectedAudio = value;
            }

            @Override
            public void set(ChannelEntity object, Integer value) {
                object.selectedAudio = value;
            }

            @Override
            public int getInt(ChannelEntity object) {
                return object.selectedAudio;
            }
        });

        selectedAudioBuilder.setPropertyName("getSelectedAudio");
        selectedAudioBuilder.setPropertyState(new Property<ChannelEntity, PropertyState>() {

            @Override
            public PropertyState get(ChannelEntity object) {
                return object.selectedAudioState;
            }

            @Override
            public void set(ChannelEntity object, PropertyState value) {
                object.selectedAudioState = value;
            }
        });
        selectedAudioBuilder.setGenerated(false);
        selectedAudioBuilder.setReadOnly(false);
        selectedAudioBuilder.setLazy(false);
        // Non-nullable, like the key and inextId, so its boxed setter unboxes without a null
        // check.
        selectedAudioBuilder.setNullable(false);
        selectedAudioBuilder.setUnique(false);
        SELECTED_AUDIO = selectedAudioBuilder.buildNumeric();

        AttributeBuilder scaleModeBuilder = new AttributeBuilder<>("scaleMode", int.class);
        scaleModeBuilder.setProperty(new IntProperty<ChannelEntity>() {
            @Override
            public Integer get(ChannelEntity object) {
                return object.scaleMode;
            }

            @Override
            public void setInt(ChannelEntity object, int value) {
                object.scaleMode = value;
            }

            @Override
            public void set(ChannelEntity object, Integer value) {
                object.scaleMode = value;
            }

            @Override
            public int getInt(ChannelEntity object) {
                return object.scaleMode;
            }
        });

        scaleModeBuilder.setPropertyName("getScaleMode");
        scaleModeBuilder.setPropertyState(new Property<ChannelEntity, PropertyState>() {

            @Override
            public PropertyState get(ChannelEntity object) {
                return object.scaleModeState;
            }

            @Override
            public void set(ChannelEntity object, PropertyState value) {
                object.scaleModeState = value;
            }
        });
        scaleModeBuilder.setGenerated(false);
        scaleModeBuilder.setReadOnly(false);
        scaleModeBuilder.setLazy(false);
        scaleModeBuilder.setNullable(false);
        scaleModeBuilder.setUnique(false);
        SCALE_MODE = scaleModeBuilder.buildNumeric();

        // Registers ChannelEntity under the table name "channels", with Channel recorded as its
        // base type.
        TypeBuilder typeBuilder = new TypeBuilder<>(ChannelEntity.class, "channels");
        typeBuilder.setBaseType(Channel.class);
        // Cacheable, so the library may keep loaded channels in its entity cache instead of
        // rebuilding them.
        typeBuilder.setCacheable(true);
        typeBuilder.setImmutable(false);
        typeBuilder.setReadOnly(false);
        typeBuilder.setStateless(false);
        typeBuilder.setView(false);
        // Factory the library calls to create empty instances, whose fields it then fills through
        // the attribute accessors.
        typeBuilder.setFactory(new Supplier<ChannelEntity>() {
            @Override
            public ChannelEntity get() {
                return new ChannelEntity();
            }
        });
        // Hands the library each entity's own proxy. This is how the library reaches a given
        // object's values and PropertyState slots.
        typeBuilder.setProxyProvider(new Function<ChannelEntity, EntityProxy<ChannelEntity>>() {
            @Override
            public EntityProxy<ChannelEntity> apply(ChannelEntity entity) {
                return entity.proxy;
            }
        });
        // All twelve attributes are registered here. The order differs from the declaration order,
        // and nothing in this class depends on that order.
        typeBuilder.addAttribute(CUSTOM_USER_AGENT);
        typeBuilder.addAttribute(TVG_NAME);
        typeBuilder.addAttribute(SCALE_MODE);
        typeBuilder.addAttribute(STREAM_URL);
        typeBuilder.addAttribute(INEXT_ID);
        typeBuilder.addAttribute(LOGO_URL);
        typeBuilder.addAttribute(ORDER_NUMBER);
        typeBuilder.addAttribute(TITLE);
        typeBuilder.addAttribute(SELECTED_AUDIO);
        typeBuilder.addAttribute(UNIQUE_ID);
        typeBuilder.addAttribute(CATEGORIES);
        typeBuilder.addAttribute(GROUP_TITLE);
        // Assigned last, so every attribute constant above is already set when the type is built.
        $TYPE = typeBuilder.build();
    }

}
