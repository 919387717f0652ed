// Stand-in for ButterKnife 7: binds through the generated Target$$ViewBinder classes, else by reflection on @Bind/@OnClick/@OnCheckedChanged.
package butterknife;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import butterknife.internal.DebouncingOnClickListener;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ButterKnife {
    private ButterKnife() {
    }

    public interface ViewBinder<T> {
        void bind(Finder finder, T target, Object source);

        void unbind(T target);
    }

    public enum Finder {
        VIEW {
            @Override protected View findView(Object source, int id) {
                return ((View) source).findViewById(id);
            }

            @Override public Context getContext(Object source) {
                return ((View) source).getContext();
            }
        },
        ACTIVITY {
            @Override protected View findView(Object source, int id) {
                return ((Activity) source).findViewById(id);
            }

            @Override public Context getContext(Object source) {
                return (Activity) source;
            }
        },
        DIALOG {
            @Override protected View findView(Object source, int id) {
                return ((Dialog) source).findViewById(id);
            }

            @Override public Context getContext(Object source) {
                return ((Dialog) source).getContext();
            }
        };

        public <T> T findRequiredView(Object source, int id, String who) {
            T view = findOptionalView(source, id, who);
            if (view == null) {
                String name = getResourceEntryName(source, id);
                throw new IllegalStateException("Required view '" + name + "' with ID " + id + " for " + who
                        + " was not found. If this view is optional add '@Nullable' annotation.");
            }
            return view;
        }

        public <T> T findOptionalView(Object source, int id, String who) {
            View view = findView(source, id);
            return castView(view, id, who);
        }

        @SuppressWarnings("unchecked")
        public <T> T castView(View view, int id, String who) {
            return (T) view;
        }

        @SuppressWarnings("unchecked")
        public <T> T castParam(Object value, String from, int fromPosition, String to, int toPosition) {
            return (T) value;
        }

        private String getResourceEntryName(Object source, int id) {
            try {
                return getContext(source).getResources().getResourceEntryName(id);
            } catch (RuntimeException e) {
                return String.valueOf(id);
            }
        }

        protected abstract View findView(Object source, int id);

        public abstract Context getContext(Object source);
    }

    private static final Map<Class<?>, ViewBinder<Object>> BINDERS = new LinkedHashMap<Class<?>, ViewBinder<Object>>();

    private static final ViewBinder<Object> NOP_VIEW_BINDER = new ViewBinder<Object>() {
        @Override public void bind(Finder finder, Object target, Object source) {
        }

        @Override public void unbind(Object target) {
        }
    };

    public static void bind(Activity target) {
        bind(target, target, Finder.ACTIVITY);
    }

    public static void bind(View target) {
        bind(target, target, Finder.VIEW);
    }

    public static void bind(Dialog target) {
        bind(target, target, Finder.DIALOG);
    }

    public static void bind(Object target, Activity source) {
        bind(target, source, Finder.ACTIVITY);
    }

    public static void bind(Object target, View source) {
        bind(target, source, Finder.VIEW);
    }

    public static void bind(Object target, Dialog source) {
        bind(target, source, Finder.DIALOG);
    }

    public static void unbind(Object target) {
        findViewBinderForClass(target.getClass()).unbind(target);
    }

    static void bind(Object target, Object source, Finder finder) {
        findViewBinderForClass(target.getClass()).bind(finder, target, source);
    }

    @SuppressWarnings("unchecked")
    private static synchronized ViewBinder<Object> findViewBinderForClass(Class<?> cls) {
        ViewBinder<Object> viewBinder = BINDERS.get(cls);
        if (viewBinder != null) {
            return viewBinder;
        }
        String clsName = cls.getName();
        if (clsName.startsWith("android.") || clsName.startsWith("java.")) {
            return NOP_VIEW_BINDER;
        }
        try {
            Class<?> binderClass = Class.forName(clsName + "$$ViewBinder", true, cls.getClassLoader());
            viewBinder = (ViewBinder<Object>) binderClass.getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            viewBinder = hasAnnotations(cls) ? new ReflectiveViewBinder(cls) : findViewBinderForClass(cls.getSuperclass());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Unable to create view binder for " + clsName, e);
        }
        BINDERS.put(cls, viewBinder);
        return viewBinder;
    }

    private static boolean hasAnnotations(Class<?> cls) {
        for (Field field : cls.getDeclaredFields()) {
            if (field.isAnnotationPresent(Bind.class)) {
                return true;
            }
        }
        for (Method method : cls.getDeclaredMethods()) {
            if (method.isAnnotationPresent(OnClick.class) || method.isAnnotationPresent(OnCheckedChanged.class)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isNullable(Annotation[] annotations) {
        for (Annotation annotation : annotations) {
            if (annotation.annotationType().getSimpleName().equals("Nullable")) {
                return true;
            }
        }
        return false;
    }

    /** Binds a class (and its superclasses' binders) from its annotations when no $$ViewBinder was generated. */
    private static final class ReflectiveViewBinder implements ViewBinder<Object> {
        private final Class<?> cls;
        private final ViewBinder<Object> parent;

        ReflectiveViewBinder(Class<?> cls) {
            this.cls = cls;
            this.parent = findViewBinderForClass(cls.getSuperclass());
        }

        @Override public void bind(Finder finder, final Object target, Object source) {
            parent.bind(finder, target, source);
            for (Field field : cls.getDeclaredFields()) {
                Bind bind = field.getAnnotation(Bind.class);
                if (bind == null) {
                    continue;
                }
                String who = "field '" + field.getName() + "'";
                // Only the first id is read and the field gets a single view, whereas ButterKnife
                // binds the several ids of one @Bind into a list or array field.
                int id = bind.value()[0];
                View view = isNullable(field.getAnnotations())
                        ? finder.<View>findOptionalView(source, id, who) : finder.<View>findRequiredView(source, id, who);
                if (view != null && !field.getType().isInstance(view)) {
                    throw new IllegalStateException("View '" + view + "' with ID " + id + " for " + who + " was of the wrong type.");
                }
                set(field, target, view);
            }
            for (final Method method : cls.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick != null) {
                    for (int id : onClick.value()) {
                        View view = find(finder, source, id, method);
                        if (view != null) {
                            view.setOnClickListener(new DebouncingOnClickListener() {
                                @Override public void doClick(View v) {
                                    invoke(method, target, v);
                                }
                            });
                        }
                    }
                }
                OnCheckedChanged onChecked = method.getAnnotation(OnCheckedChanged.class);
                if (onChecked != null) {
                    for (int id : onChecked.value()) {
                        View view = find(finder, source, id, method);
                        if (view != null) {
                            ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    invoke(method, target, buttonView, isChecked);
                                }
                            });
                        }
                    }
                }
            }
        }

        @Override public void unbind(Object target) {
            parent.unbind(target);
            for (Field field : cls.getDeclaredFields()) {
                if (field.isAnnotationPresent(Bind.class)) {
                    set(field, target, null);
                }
            }
        }

        private static View find(Finder finder, Object source, int id, Method method) {
            String who = "method '" + method.getName() + "'";
            return isNullable(method.getAnnotations())
                    ? finder.<View>findOptionalView(source, id, who) : finder.<View>findRequiredView(source, id, who);
        }

        private static void set(Field field, Object target, Object value) {
            try {
                field.setAccessible(true);
                field.set(target, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Unable to bind " + field, e);
            }
        }

        /** Passes on the listener's arguments that the method takes, matched in order by type. */
        private static void invoke(Method method, Object target, Object... available) {
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            int next = 0;
            // Parameters are matched only when the listener fires, so a method whose parameters
            // fit neither the view nor the checked state fails at that moment, whereas
            // ButterKnife's annotation processor rejects it at compile time.
            for (int i = 0; i < types.length; i++) {
                while (next < available.length && !isAssignable(types[i], available[next])) {
                    next++;
                }
                if (next == available.length) {
                    throw new IllegalStateException("Unable to match the parameters of " + method);
                }
                args[i] = available[next++];
            }
            try {
                method.setAccessible(true);
                method.invoke(target, args);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(cause);
            }
        }

        private static boolean isAssignable(Class<?> type, Object value) {
            if (type == boolean.class) {
                return value instanceof Boolean;
            }
            return value != null && type.isInstance(value);
        }
    }
}
