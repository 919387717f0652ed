// Stand-in for gueei Android-Binding's CollectionChangedEventArg: what changed in an observable collection.
package gueei.binding;

import java.util.List;

public class CollectionChangedEventArg {
    public enum Action { Add, Remove, Replace, Reset }

    private final Action action;
    private final List<?> changedItems;

    public CollectionChangedEventArg(Action action, List<?> changedItems) {
        this.action = action;
        this.changedItems = changedItems;
    }

    public Action getAction() {
        return action;
    }

    public List<?> getChangedItems() {
        return changedItems;
    }
}
