package com.drararia.custom_library.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * View binding by annotation: {@link ContentView} on an activity class names its layout,
 * {@link ViewInject} on a field names the view it holds, and {@link ViewClick} on a method lists the
 * views whose clicks it receives. {@link ViewInjector} does the work.
 * <p>
 * Every id may be given as a number ({@code value}/{@code values}) or as its name
 * ({@code valueStr}/{@code valuesStr}, written like "R.id.name" or "R.layout.name").
 */
public class ViewUtils {

    /**
     * Layout of an activity, set by {@link ViewInjector#inject(Activity)}.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface ContentView {
        int value() default 0;

        String valueStr() default "";
    }

    /**
     * A field that gets the view with this id.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface ViewInject {
        int value() default 0;

        String valueStr() default "";
    }

    /**
     * A method taking a View that is called on a click of any of the listed views.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface ViewClick {
        int[] values() default {};

        String[] valuesStr() default {};
    }

    public static class ViewInjector {

        /**
         * Sets the activity's content view from its {@link ContentView}, then binds its fields and
         * clicks from the views of that content.
         */
        public static void inject(Activity activity) {
            ContentView contentView = findContentView(activity.getClass());
            if (contentView != null) {
                int layoutId = resolve(activity, contentView.value(), contentView.valueStr(), "layout");
                if (layoutId != 0) {
                    activity.setContentView(layoutId);
                }
            }
            bind(activity, new ActivityFinder(activity), activity);
        }

        /**
         * Binds the fields and clicks of target (a fragment, a view holder, a popup...) from the
         * views under root.
         */
        public static void inject(Object target, View root) {
            bind(target, new ViewFinder(root), root.getContext());
        }

        private static ContentView findContentView(Class<?> clazz) {
            for (Class<?> c : hierarchy(clazz)) {
                ContentView contentView = c.getAnnotation(ContentView.class);
                if (contentView != null) {
                    return contentView;
                }
            }
            return null;
        }

        private static void bind(final Object target, Finder finder, Context context) {
            List<Class<?>> classes = hierarchy(target.getClass());
            // From the top class down, so a subclass's binding of the same id is the one that stays.
            for (int i = classes.size() - 1; i >= 0; i--) {
                Class<?> clazz = classes.get(i);
                for (Field field : clazz.getDeclaredFields()) {
                    ViewInject inject = field.getAnnotation(ViewInject.class);
                    if (inject == null) {
                        continue;
                    }
                    int id = resolve(context, inject.value(), inject.valueStr(), "id");
                    View view = finder.find(id);
                    try {
                        field.setAccessible(true);
                        field.set(target, view);
                    } catch (IllegalAccessException | IllegalArgumentException e) {
                        throw new IllegalStateException("cannot bind " + clazz.getName() + "." + field.getName(), e);
                    }
                }
                for (final Method method : clazz.getDeclaredMethods()) {
                    ViewClick click = method.getAnnotation(ViewClick.class);
                    if (click == null) {
                        continue;
                    }
                    method.setAccessible(true);
                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            invokeClick(target, method, v);
                        }
                    };
                    for (int value : click.values()) {
                        setListener(finder.find(value), listener);
                    }
                    for (String name : click.valuesStr()) {
                        setListener(finder.find(resolve(context, 0, name, "id")), listener);
                    }
                }
            }
        }

        private static void setListener(View view, View.OnClickListener listener) {
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }

        private static void invokeClick(Object target, Method method, View v) {
            try {
                if (method.getParameterTypes().length == 0) {
                    method.invoke(target);
                } else {
                    method.invoke(target, v);
                }
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * The class and its superclasses up to the first one of the platform or support library.
         */
        private static List<Class<?>> hierarchy(Class<?> clazz) {
            List<Class<?>> classes = new ArrayList<>();
            for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
                String name = c.getName();
                if (name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax.")) {
                    break;
                }
                classes.add(c);
            }
            return classes;
        }

        /**
         * The id given by number, else by its name "R.type.name" (the type part of the name wins).
         */
        private static int resolve(Context context, int value, String name, String defType) {
            if (value != 0 || name == null || name.length() == 0) {
                return value;
            }
            String type = defType;
            String entry = name;
            String[] parts = name.split("\\.");
            if (parts.length >= 3) {
                type = parts[parts.length - 2];
                entry = parts[parts.length - 1];
            }
            return context.getResources().getIdentifier(entry, type, context.getPackageName());
        }
    }

    private interface Finder {
        View find(int id);
    }

    private static class ActivityFinder implements Finder {
        private final Activity activity;

        ActivityFinder(Activity activity) {
            this.activity = activity;
        }

        @Override
        public View find(int id) {
            return id == 0 ? null : activity.findViewById(id);
        }
    }

    private static class ViewFinder implements Finder {
        private final View root;

        ViewFinder(View root) {
            this.root = root;
        }

        @Override
        public View find(int id) {
            return id == 0 ? null : root.findViewById(id);
        }
    }
}
