/*
 * Replacement for afinal's FinalActivity (afinal is not served by any registry): after
 * setContentView it fills each @ViewInject field with the view of that id and binds the field's
 * click= method, which takes the clicked View.
 */
package net.tsz.afinal;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import net.tsz.afinal.annotation.view.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FinalActivity extends Activity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initInjectedView(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initInjectedView(this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		initInjectedView(this);
	}

	public static void initInjectedView(final Activity activity) {
		for (Class<?> c = activity.getClass(); c != null && c != Activity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null)
					continue;
				View view = activity.findViewById(inject.id());
				try {
					field.setAccessible(true);
					field.set(activity, view);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
				// Only click is bound here, while afinal's annotation can also name long-click,
				// item-click and select methods.
				if (view != null && inject.click().length() > 0)
					view.setOnClickListener(clickTo(activity, inject.click()));
			}
		}
	}

	private static View.OnClickListener clickTo(final Object target, String name) {
		final Method method = findMethod(target.getClass(), name);
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					method.invoke(target, v);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		};
	}

	private static Method findMethod(Class<?> c, String name) {
		for (; c != null; c = c.getSuperclass()) {
			try {
				Method m = c.getDeclaredMethod(name, View.class);
				m.setAccessible(true);
				return m;
			} catch (NoSuchMethodException e) {
				// look in the superclass
			}
		}
		throw new IllegalArgumentException("no method " + name + "(View)");
	}
}
