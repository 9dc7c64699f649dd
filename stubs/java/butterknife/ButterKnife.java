// Stand-in for ButterKnife: the app calls both the 6.x API (inject, Target$$ViewInjector) and the
// 7.x API (bind, Target$$ViewBinder), which no single release has. Both run the checked-in
// generated classes by reflection.
package butterknife;

import android.app.Activity;
import android.view.View;

public final class ButterKnife {
    private ButterKnife() {
    }

    public interface ViewBinder<T> {
        void bind(Finder finder, T target, Object source);

        void unbind(T target);
    }

    public enum Finder {
        VIEW, ACTIVITY;

        public View findRequiredView(Object source, int id, String who) {
            View view = this == ACTIVITY ? ((Activity) source).findViewById(id) : ((View) source).findViewById(id);
            if (view == null) {
                throw new IllegalStateException("Required view with id " + id + " for " + who + " was not found");
            }
            return view;
        }

        @SuppressWarnings("unchecked")
        public <T> T castView(View view, int id, String who) {
            return (T) view;
        }
    }

    public static void bind(Activity target) {
        run(target, Finder.ACTIVITY, target);
    }

    public static void bind(Object target, View source) {
        run(target, Finder.VIEW, source);
    }

    public static void inject(Activity target) {
        run(target, Finder.ACTIVITY, target);
    }

    public static void inject(Object target, View source) {
        run(target, Finder.VIEW, source);
    }

    @SuppressWarnings("unchecked")
    private static void run(Object target, Finder finder, Object source) {
        // Unlike ButterKnife 7, which stops its lookup at android. and java. classes, this stub
        // walks up to Object. It returns silently if no generated class is found.
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Class<?> binder = Class.forName(type.getName() + "$$ViewBinder");
                ((ViewBinder<Object>) binder.getDeclaredConstructor().newInstance()).bind(finder, target, source);
                return;
            } catch (ClassNotFoundException ignored) {
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Unable to bind views for " + target, e);
            }
            try {
                Class.forName(type.getName() + "$$ViewInjector")
                        .getMethod("inject", Finder.class, type, Object.class).invoke(null, finder, target, source);
                return;
            } catch (ClassNotFoundException ignored) {
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Unable to inject views for " + target, e);
            }
        }
    }
}
