package me.velvofen.quatrain.model;

/**
 * One background choice. value is the ARGB colour of a COLOR shader and the drawable of a BITMAP
 * one; id is -1 for the built-in choices.
 */
public class ShaderData {
    private int value;
    private int id = -1;
    private ShaderType type = ShaderType.COLOR;
    private String name;

    public ShaderData() {
    }

    public ShaderData(int value, int id, ShaderType type) {
        this.value = value;
        this.id = id;
        this.type = type;
    }

    public void copyFrom(ShaderData other) {
        value = other.value;
        id = other.id;
        type = other.type;
        name = other.name;
    }

    public ShaderType getType() {
        return type;
    }

    public int getColor() {
        return value;
    }

    public int getResId() {
        return value;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Same type, value and id; the name is only a label.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ShaderData)) {
            return false;
        }
        ShaderData other = (ShaderData) o;
        return type == other.type && value == other.value && id == other.id;
    }

    @Override
    public int hashCode() {
        return (type.hashCode() * 31 + value) * 31 + id;
    }

    @Override
    public String toString() {
        return type + " " + value + " " + name;
    }
}
