// Stand-in for Minecraft's Holder.
package net.minecraft.core;

import java.util.Collection;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    boolean is(TagKey<T> tag);

    Optional<ResourceKey<T>> unwrapKey();

    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;
        private final Set<TagKey<T>> tags = new HashSet<>();

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public T value() { return value; }

        /**
         * Unbound tags give false here, whereas Minecraft's Reference throws.
         */
        public boolean is(TagKey<T> tag) { return tags.contains(tag); }

        public Optional<ResourceKey<T>> unwrapKey() { return Optional.of(key); }

        public void bindTags(Collection<TagKey<T>> bound) {
            tags.clear();
            tags.addAll(bound);
        }
    }
}
