/*
 * Persists Category rows in the "categories" table through requery. Each field is described by a
 * static attribute whose Property objects read and write the private field and its PropertyState,
 * and the last static block registers those attributes on $TYPE. Every public getter and setter
 * goes through the per-instance EntityProxy, which works with those attributes. The channel list
 * is a many-to-many relation joined through the ChannelCategory link type and mirrored by
 * ChannelEntity.CATEGORIES. Equality, hash code and text form all come from the proxy, not from
 * the raw fields.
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

public class CategoryEntity implements Category {

    /**
     * Built with $TYPE. This works because every static block, including the one that assigns
     * $TYPE, finishes before any instance exists. Transient keeps the proxy out of the serialized
     * form.
     */
    private transient final EntityProxy<CategoryEntity> $proxy =
    new EntityProxy<>(this, $TYPE);
        
    /**
     * Attribute descriptors are shared by all instances; the proxy and requery queries address the
     * fields through these constants.
     */
    public static final NumericAttribute<CategoryEntity, Integer> ID;
        
    public static final Attribute<CategoryEntity, List<Channel>> CHANNELS;
        
    public static final StringAttribute<CategoryEntity, String> NAME;
        
    public static final NumericAttribute<CategoryEntity, Integer> ORDER_NUM;
        
    /**
     * Load state for id, which the proxy reads and writes through the Property registered with
     * setPropertyState below.
     */
    private PropertyState $id_state;
    private int id;
    
    static {
        AttributeBuilder idBuilder = new AttributeBuilder<>("id", int.class);


        // IntProperty gives both primitive getInt/setInt and boxed get/set access. set(Integer)
        // unboxes its argument, so passing null there throws.
        idBuilder.setProperty(new IntProperty<CategoryEntity>() {
                @Override
                public Integer get(CategoryEntity entity) {
                    return entity.id;
                }
            
                @Override
                public void setInt(CategoryEntity entity, int value) {
                    entity.id = value;
                }
            
                @Override
                public void set(CategoryEntity entity, Integer value) {
                    entity.id = value;
                }
            
                @Override
                public int getInt(CategoryEntity entity) {
                    return entity.id;
                }
            });
        idBuilder.setPropertyName("getId");
        idBuilder.setPropertyState(new Property<CategoryEntity, PropertyState>() {
            @Override
            public PropertyState get(CategoryEntity entity) {
                return entity.$id_state;
            }
            
            @Override
            public void set(CategoryEntity entity, PropertyState value) {
                entity.$id_state = value;
            }
        });
        // Primary key that the caller assigns rather than the database generating it. It cannot be
        // null, so a row inserted without setId keeps the int default 0.
        idBuilder.setKey(true);
        idBuilder.setGenerated(false);
        idBuilder.setReadOnly(false);
        idBuilder.setLazy(false);
        idBuilder.setNullable(false);
        idBuilder.setUnique(false);
        ID = idBuilder.buildNumeric();
    }
    
    private PropertyState $channels_state;
    private List<Channel> channels;
    
    static {
        // ListAttributeBuilder records both the collection type (List) and the element type
        // (Channel).
        AttributeBuilder channelsBuilder = new ListAttributeBuilder<>
            ("channels", List.class, Channel.class);


        channelsBuilder.setProperty(new Property<CategoryEntity, List<Channel>>() {
            @Override
            public List<Channel> get(CategoryEntity entity) {
                return entity.channels;
            }
            
            @Override
            public void set(CategoryEntity entity, List<Channel> value) {
                entity.channels = value;
            }
        });
        channelsBuilder.setPropertyName("getChannels");
        channelsBuilder.setPropertyState(new Property<CategoryEntity, PropertyState>() {
            @Override
            public PropertyState get(CategoryEntity entity) {
                return entity.$channels_state;
            }
            
            @Override
            public void set(CategoryEntity entity, PropertyState value) {
                entity.$channels_state = value;
            }
        });
        channelsBuilder.setGenerated(false);
        // Read-only, and the class offers no setter for channels; the proxy supplies the list
        // through the Property above.
        channelsBuilder.setReadOnly(true);
        channelsBuilder.setLazy(false);
        channelsBuilder.setNullable(true);
        channelsBuilder.setUnique(false);
        // With CascadeAction.DELETE, requery carries a delete of this category along this
        // relation.
        channelsBuilder.setCascadeAction(CascadeAction.DELETE);
        // Many-to-many through the ChannelCategory junction type, whose foreign keys point at ID
        // here and at ChannelEntity.UNIQUE_ID.
        channelsBuilder.setCardinality(Cardinality.MANY_TO_MANY);
        channelsBuilder.setReferencedClass(ChannelCategory.class);
        // The Supplier defers reading ChannelEntity.CATEGORIES, the other side of this relation,
        // until requery asks for it. ChannelEntity therefore need not be initialized while this
        // class's static blocks run.
        channelsBuilder.setMappedAttribute(new Supplier<Attribute>() {
            @Override
            public Attribute get() {
                return ChannelEntity.CATEGORIES;
            }
        });
        CHANNELS = channelsBuilder.build();
    }
    
    private PropertyState $name_state;
    private String name;
    
    static {
        AttributeBuilder nameBuilder = new AttributeBuilder<>("name", String.class);


        nameBuilder.setProperty(new Property<CategoryEntity, String>() {
            @Override
            public String get(CategoryEntity entity) {
                return entity.name;
            }
            
            @Override
            public void set(CategoryEntity entity, String value) {
                entity.name = value;
            }
        });
        nameBuilder.setPropertyName("getName");
        nameBuilder.setPropertyState(new Property<CategoryEntity, PropertyState>() {
            @Override
            public PropertyState get(CategoryEntity entity) {
                return entity.$name_state;
            }
            
            @Override
            public void set(CategoryEntity entity, PropertyState value) {
                entity.$name_state = value;
            }
        });
        nameBuilder.setGenerated(false);
        nameBuilder.setReadOnly(false);
        nameBuilder.setLazy(false);
        // The name may be null; getName then returns null.
        nameBuilder.setNullable(true);
        nameBuilder.setUnique(false);
        NAME = nameBuilder.buildString();
    }
    
    private PropertyState $orderNum_state;
    private int orderNum;
    
    static {
        AttributeBuilder orderNumBuilder = new AttributeBuilder<>("orderNum", int.class);


        orderNumBuilder.setProperty(new IntProperty<CategoryEntity>() {
                @Override
                public Integer get(CategoryEntity entity) {
                    return entity.orderNum;
                }
            
                @Override
                public void setInt(CategoryEntity entity, int value) {
                    entity.orderNum = value;
                }
            
                @Override
                public void set(CategoryEntity entity, Integer value) {
                    entity.orderNum = value;
                }
            
                @Override
                public int getInt(CategoryEntity entity) {
                    return entity.orderNum;
                }
            });
        orderNumBuilder.setPropertyName("getOrderNum");
        orderNumBuilder.setPropertyState(new Property<CategoryEntity, PropertyState>() {
            @Override
            public PropertyState get(CategoryEntity entity) {
                return entity.$orderNum_state;
            }
            
            @Override
            public void set(CategoryEntity entity, PropertyState value) {
                entity.$orderNum_state = value;
            }
        });
        orderNumBuilder.setGenerated(false);
        orderNumBuilder.setReadOnly(false);
        orderNumBuilder.setLazy(false);
        // Non-nullable; like id, it holds the int default 0 until set.
        orderNumBuilder.setNullable(false);
        orderNumBuilder.setUnique(false);
        ORDER_NUM = orderNumBuilder.buildNumeric();
    }
    

    public static final Type<CategoryEntity> $TYPE;

    static {
        // The table name is "categories". This block must stay after the attribute blocks: static
        // blocks run in textual order, so moving it up would pass still-null constants to
        // addAttribute.
        TypeBuilder typeBuilder = new TypeBuilder<>(CategoryEntity.class, "categories");
        typeBuilder.setBaseType(Category.class);
        typeBuilder.setCacheable(true);
        typeBuilder.setImmutable(false);
        typeBuilder.setReadOnly(false);
        typeBuilder.setStateless(false);
        typeBuilder.setView(false);
        // The factory lets requery create blank instances when it reads rows, and the proxy
        // provider gives requery each instance's own proxy.
        typeBuilder.setFactory(new Supplier<CategoryEntity>() {
            @Override
            public CategoryEntity get() {
                return new CategoryEntity();
            }
        });
        typeBuilder.setProxyProvider(new Function<CategoryEntity, EntityProxy<CategoryEntity>>() {
            @Override
            public EntityProxy<CategoryEntity> apply(final CategoryEntity entity) {
                return entity.$proxy;
            }
        });
        typeBuilder.addAttribute(ORDER_NUM);
        typeBuilder.addAttribute(CHANNELS);
        typeBuilder.addAttribute(ID);
        typeBuilder.addAttribute(NAME);
        $TYPE = typeBuilder.build();
    }

    /**
     * Equality is delegated to the proxy rather than to identity. The instanceof check keeps every
     * other Category implementation unequal to this one.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof CategoryEntity &&
            ((CategoryEntity) obj).$proxy.equals(this.$proxy);
    }

    @Override
    public int hashCode() {
        return $proxy.hashCode();
    }

    @Override
    public String toString() {
        return $proxy.toString();
    }

    @Override
    public int getId() {
        // Reads through the proxy. ID is non-nullable, so the Integer it returns is unboxed
        // straight to int.
        return $proxy.get(ID);
    }

    public void setId(int id) {
        $proxy.set(ID, id);
    }

    @Override
    public String getName() {
        return $proxy.get(NAME);
    }

    public void setName(String name) {
        $proxy.set(NAME, name);
    }

    @Override
    public int getOrderNum() {
        return $proxy.get(ORDER_NUM);
    }

    public void setOrderNum(int orderNum) {
        $proxy.set(ORDER_NUM, orderNum);
    }

    /**
     * Has no matching setter; the relation is only read here.
     */
    @Override
    public List<Channel> getChannels() {
        return $proxy.get(CHANNELS);
    }
}
