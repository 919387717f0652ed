// Stand-in for gueei Android-Binding's Binder: sets an activity's layout and binds the layout's binding:* attributes to a view model.
package gueei.binding;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Attributes in the namespace {@value #BINDING_NAMESPACE}: text (two-way on an EditText), checked
 * (two-way), selectedPosition (two-way on an AdapterView), visibility (an Integer, or a Boolean for
 * VISIBLE/GONE), enabled, src (a resource id, Drawable or Bitmap) and onClick (a Command). A value is a
 * path of public fields or getters of the view model ("a.b"), a literal ('text', 12, 1.5, true) or a
 * converter call with its full class name ("com.x.FORMAT(a, 'b')"); names without a package are
 * looked up in gueei.binding.converters. A view with a createViewAttribute(String) method supplies
 * its own attributes.
 */
public final class Binder {
    public static final String BINDING_NAMESPACE = "http://www.gueei.com/android-binding/";
    private static final String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";

    private Binder() {
    }

    public static View setAndBindContentView(Activity activity, int layoutId, Object... viewModels) {
        activity.setContentView(layoutId);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        Session session = new Session(activity, viewModels);
        try {
            session.bindLayout(layoutId, content, 0);
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalStateException("Cannot read the layout to bind", e);
        }
        View root = content.getChildAt(0);
        // The view keeps the bindings' observers alive (observables hold them weakly).
        content.addOnAttachStateChangeListener(session);
        return root;
    }

    private static final class Session implements View.OnAttachStateChangeListener {
        private final Context context;
        private final Object[] viewModels;
        private final List<Object> keep = new ArrayList<Object>();

        Session(Context context, Object[] viewModels) {
            this.context = context;
            this.viewModels = viewModels;
        }

        @Override public void onViewAttachedToWindow(View v) {
        }

        @Override public void onViewDetachedFromWindow(View v) {
        }

        /** Binds the views of layoutId that were added to parent from index on; returns the index after them. */
        int bindLayout(int layoutId, ViewGroup parent, int index) throws XmlPullParserException, IOException {
            XmlResourceParser parser = context.getResources().getLayout(layoutId);
            try {
                int type;
                while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
                    // up to the root element
                }
                if (type != XmlPullParser.START_TAG) {
                    return index;
                }
                if ("merge".equals(parser.getName())) {
                    return bindChildren(parser, parent, index);
                }
                View root = parent.getChildAt(index);
                if (root != null) {
                    bindElement(parser, root);
                }
                return index + 1;
            } finally {
                parser.close();
            }
        }

        private void bindElement(XmlResourceParser parser, View view) throws XmlPullParserException, IOException {
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                if (BINDING_NAMESPACE.equals(parser.getAttributeNamespace(i))) {
                    bindAttribute(view, parser.getAttributeName(i), parser.getAttributeValue(i));
                }
            }
            if (view instanceof ViewGroup) {
                bindChildren(parser, (ViewGroup) view, 0);
            } else {
                skipChildren(parser);
            }
        }

        /** The parser stands on the parent's start tag; its child elements match the parent's views from index on. */
        private int bindChildren(XmlResourceParser parser, ViewGroup parent, int index) throws XmlPullParserException, IOException {
            int depth = parser.getDepth();
            int type;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                    && !(type == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if ("requestFocus".equals(name) || "tag".equals(name)) {
                    skipChildren(parser);
                } else if ("include".equals(name)) {
                    int layout = parser.getAttributeResourceValue(null, "layout", 0);
                    skipChildren(parser);
                    if (layout != 0) {
                        index = bindLayout(layout, parent, index);
                    }
                } else {
                    int id = parser.getAttributeResourceValue(ANDROID_NAMESPACE, "id", View.NO_ID);
                    View child = id != View.NO_ID ? parent.findViewById(id) : parent.getChildAt(index);
                    index++;
                    if (child != null && !"fragment".equals(name)) {
                        bindElement(parser, child);
                    } else {
                        skipChildren(parser);
                    }
                }
            }
            return index;
        }

        private static void skipChildren(XmlResourceParser parser) throws XmlPullParserException, IOException {
            int depth = parser.getDepth();
            int type;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                    && !(type == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
                // skip
            }
        }

        private void bindAttribute(final View view, String attribute, String expression) {
            final Object source = resolve(expression.trim());
            if ("onClick".equals(attribute)) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        Object command = valueOf(source);
                        if (command instanceof Command) {
                            ((Command) command).InvokeCommand(v);
                        }
                    }
                });
                return;
            }
            final ViewAttribute<View, Object> target = attributeOf(view, attribute);
            if (target == null) {
                BindingLog.exception("Binder", new IllegalArgumentException("binding:" + attribute + " is not supported on " + view));
                return;
            }
            keep.add(target);
            if (source instanceof IObservable) {
                final IObservable<?> observable = (IObservable<?>) source;
                Observer toView = new Observer() {
                    @Override public void onPropertyChanged(IObservable<?> prop, Collection<Object> initiators) {
                        target.set(observable.get(), initiators);
                    }
                };
                observable.subscribe(toView);
                keep.add(toView);
                // Changes made in the view go back to the observable.
                Observer toModel = new Observer() {
                    @Override public void onPropertyChanged(IObservable<?> prop, Collection<Object> initiators) {
                        observable._setObject(target.get(), initiators);
                    }
                };
                target.subscribe(toModel);
                keep.add(toModel);
                target.set(observable.get(), new ArrayList<Object>(Collections.singletonList(observable)));
            } else {
                target.set(source, new ArrayList<Object>());
            }
        }

        private static Object valueOf(Object source) {
            return source instanceof IObservable ? ((IObservable<?>) source).get() : source;
        }

        /** A literal, a converter call or a path into the view models. */
        private Object resolve(String expression) {
            if (expression.length() >= 2 && (expression.startsWith("'") && expression.endsWith("'")
                    || expression.startsWith("\"") && expression.endsWith("\""))) {
                return expression.substring(1, expression.length() - 1);
            }
            if ("true".equals(expression) || "false".equals(expression)) {
                return Boolean.valueOf(expression);
            }
            if ("null".equals(expression)) {
                return null;
            }
            if (!expression.isEmpty() && (Character.isDigit(expression.charAt(0)) || expression.charAt(0) == '-')) {
                return expression.contains(".") ? (Object) Float.valueOf(expression) : (Object) Integer.valueOf(expression);
            }
            int open = expression.indexOf('(');
            if (open > 0 && expression.endsWith(")")) {
                return converter(expression.substring(0, open).trim(), splitArguments(expression.substring(open + 1, expression.length() - 1)));
            }
            for (Object model : viewModels) {
                Object value = path(model, expression);
                if (value != NOT_FOUND) {
                    return value;
                }
            }
            throw new IllegalArgumentException("Nothing named '" + expression + "' in the view model");
        }

        private Object converter(String name, List<String> arguments) {
            IObservable<?>[] dependents = new IObservable<?>[arguments.size()];
            for (int i = 0; i < dependents.length; i++) {
                Object argument = resolve(arguments.get(i));
                dependents[i] = argument instanceof IObservable ? (IObservable<?>) argument : constant(argument);
            }
            String className = name.contains(".") ? name : "gueei.binding.converters." + name;
            try {
                Object converter = Class.forName(className).getConstructor(IObservable[].class).newInstance((Object) dependents);
                if (converter instanceof Converter) {
                    ((Converter<?>) converter).setContext(context);
                }
                return converter;
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Cannot create the converter " + className, e);
            }
        }

        private static Observable<Object> constant(Object value) {
            return new Observable<Object>(Object.class, value);
        }

        private static List<String> splitArguments(String text) {
            List<String> arguments = new ArrayList<String>();
            int depth = 0;
            boolean quoted = false;
            int start = 0;
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c == '\'') {
                    quoted = !quoted;
                } else if (!quoted && c == '(') {
                    depth++;
                } else if (!quoted && c == ')') {
                    depth--;
                } else if (!quoted && depth == 0 && c == ',') {
                    arguments.add(text.substring(start, i).trim());
                    start = i + 1;
                }
            }
            if (!text.trim().isEmpty()) {
                arguments.add(text.substring(start).trim());
            }
            return arguments;
        }

        private static final Object NOT_FOUND = new Object();

        private static Object path(Object model, String path) {
            Object current = model;
            for (String name : path.split("\\.")) {
                if (current instanceof IObservable && !(current instanceof Command)) {
                    current = ((IObservable<?>) current).get();
                }
                if (current == null) {
                    return NOT_FOUND;
                }
                current = member(current, name);
                if (current == NOT_FOUND) {
                    return NOT_FOUND;
                }
            }
            return current;
        }

        private static Object member(Object owner, String name) {
            try {
                Field field = owner.getClass().getField(name);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                String capital = Character.toUpperCase(name.charAt(0)) + name.substring(1);
                for (String getter : new String[] { "get" + capital, "is" + capital }) {
                    try {
                        Method method = owner.getClass().getMethod(getter);
                        return method.invoke(owner);
                    } catch (NoSuchMethodException ignored) {
                        // next form
                    } catch (ReflectiveOperationException e2) {
                        throw new IllegalStateException(e2);
                    }
                }
                return NOT_FOUND;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The view side of one bound attribute. */
    @SuppressWarnings("unchecked")
    private static ViewAttribute<View, Object> attributeOf(View view, String attribute) {
        // A custom view offers its own attributes through createViewAttribute(String).
        try {
            Object own = view.getClass().getMethod("createViewAttribute", String.class).invoke(view, attribute);
            if (own != null) {
                return (ViewAttribute<View, Object>) own;
            }
        } catch (NoSuchMethodException e) {
            // a plain view
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if ("text".equals(attribute) && view instanceof TextView) {
            return new TextAttribute((TextView) view);
        }
        if ("checked".equals(attribute) && view instanceof CompoundButton) {
            return new CheckedAttribute((CompoundButton) view);
        }
        if ("selectedPosition".equals(attribute) && view instanceof AdapterView) {
            return new SelectedPositionAttribute((AdapterView<?>) view);
        }
        if ("src".equals(attribute) && view instanceof ImageView) {
            return new ViewAttribute<View, Object>(Object.class, view, attribute) {
                @Override public Object get() {
                    return ((ImageView) getView()).getDrawable();
                }

                @Override protected void doSetAttributeValue(Object value) {
                    ImageView image = (ImageView) getView();
                    if (value instanceof Integer) {
                        image.setImageResource((Integer) value);
                    } else if (value instanceof Bitmap) {
                        image.setImageBitmap((Bitmap) value);
                    } else {
                        image.setImageDrawable((Drawable) value);
                    }
                }
            };
        }
        if ("visibility".equals(attribute)) {
            return new ViewAttribute<View, Object>(Object.class, view, attribute) {
                @Override public Object get() {
                    return getView().getVisibility();
                }

                @Override protected void doSetAttributeValue(Object value) {
                    if (value instanceof Boolean) {
                        getView().setVisibility((Boolean) value ? View.VISIBLE : View.GONE);
                    } else if (value instanceof Integer) {
                        getView().setVisibility((Integer) value);
                    }
                }
            };
        }
        if ("enabled".equals(attribute)) {
            return new ViewAttribute<View, Object>(Object.class, view, attribute) {
                @Override public Object get() {
                    return getView().isEnabled();
                }

                @Override protected void doSetAttributeValue(Object value) {
                    getView().setEnabled(Boolean.TRUE.equals(value));
                }
            };
        }
        // Every other attribute gives null in this stub, so bindAttribute logs it and binds
        // nothing; gueei Android-Binding itself also binds further attributes, such as itemSource
        // and itemTemplate on adapter views.
        return null;
    }

    private static final class TextAttribute extends ViewAttribute<View, Object> implements TextWatcher {
        private boolean updating;

        TextAttribute(TextView view) {
            super(Object.class, view, "text");
            view.addTextChangedListener(this);
        }

        @Override public Object get() {
            return ((TextView) getView()).getText().toString();
        }

        @Override protected void doSetAttributeValue(Object value) {
            CharSequence text = value == null ? "" : value instanceof CharSequence ? (CharSequence) value : String.valueOf(value);
            TextView view = (TextView) getView();
            if (!text.toString().equals(view.getText().toString())) {
                updating = true;
                try {
                    view.setText(text);
                } finally {
                    updating = false;
                }
            }
        }

        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override public void afterTextChanged(Editable s) {
            if (!updating) {
                notifyChanged(this);
            }
        }
    }

    private static final class CheckedAttribute extends ViewAttribute<View, Object> implements CompoundButton.OnCheckedChangeListener {
        private boolean updating;

        CheckedAttribute(CompoundButton view) {
            super(Object.class, view, "checked");
            view.setOnCheckedChangeListener(this);
        }

        @Override public Object get() {
            return ((CompoundButton) getView()).isChecked();
        }

        @Override protected void doSetAttributeValue(Object value) {
            updating = true;
            try {
                ((CompoundButton) getView()).setChecked(Boolean.TRUE.equals(value));
            } finally {
                updating = false;
            }
        }

        @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!updating) {
                notifyChanged(this);
            }
        }
    }

    private static final class SelectedPositionAttribute extends ViewAttribute<View, Object> implements AdapterView.OnItemSelectedListener {
        private boolean updating;

        SelectedPositionAttribute(AdapterView<?> view) {
            super(Object.class, view, "selectedPosition");
            view.setOnItemSelectedListener(this);
        }

        @Override public Object get() {
            return ((AdapterView<?>) getView()).getSelectedItemPosition();
        }

        @Override protected void doSetAttributeValue(Object value) {
            if (value instanceof Integer && (Integer) value >= 0) {
                updating = true;
                try {
                    ((AdapterView<?>) getView()).setSelection((Integer) value);
                } finally {
                    updating = false;
                }
            }
        }

        @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (!updating) {
                notifyChanged(this);
            }
        }

        @Override public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
