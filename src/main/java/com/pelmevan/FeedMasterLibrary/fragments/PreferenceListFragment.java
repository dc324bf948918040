package com.pelmevan.FeedMasterLibrary.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * A support fragment that shows android.preference preferences in a list. PreferenceManager's
 * constructor and its inflate and set-screen methods are hidden from apps, so they are reached
 * by reflection, as PreferenceActivity reaches them from inside the framework.
 */
public class PreferenceListFragment extends Fragment {

	private static final String XML_ID = "xml";

	private PreferenceManager preferenceManager;
	private PreferenceScreen preferenceScreen;
	private ListView lv;

	/**
	 * Told when the inflated preferences are attached to the list.
	 */
	public interface OnPreferenceAttachedListener {
		void onPreferenceAttached(PreferenceScreen root, int xmlId);
	}

	public PreferenceListFragment() {
	}

	/**
	 * The xml id travels in the arguments, so an instance the system recreates through the empty
	 * constructor still finds it.
	 */
	public PreferenceListFragment(int xmlId) {
		Bundle args = new Bundle();
		args.putInt(XML_ID, xmlId);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// A hidden constructor taking an Activity and an int. If it cannot be reached,
			// creating the fragment fails with an exception.
			Constructor<PreferenceManager> c = PreferenceManager.class.getDeclaredConstructor(
					Activity.class, int.class);
			c.setAccessible(true);
			preferenceManager = c.newInstance(getActivity(), 100);
		} catch (Exception e) {
			throw new IllegalStateException("no preference manager", e);
		}
		// Without arguments the screen stays null, and onActivityCreated binds nothing.
		if (getArguments() != null) {
			addPreferencesFromResource(getArguments().getInt(XML_ID));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		lv = new ListView(getActivity());
		lv.setId(android.R.id.list);
		return lv;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (preferenceScreen == null) {
			return;
		}
		// The list exists by now, since onCreateView runs before onActivityCreated.
		preferenceScreen.bind(lv);
		int xmlId = getArguments() != null ? getArguments().getInt(XML_ID) : 0;
		// The fragment itself is asked first, and the activity only if the fragment is no
		// listener. Without arguments xmlId is 0.
		if (this instanceof OnPreferenceAttachedListener) {
			((OnPreferenceAttachedListener) this).onPreferenceAttached(preferenceScreen, xmlId);
		} else if (getActivity() instanceof OnPreferenceAttachedListener) {
			((OnPreferenceAttachedListener) getActivity()).onPreferenceAttached(preferenceScreen, xmlId);
		}
	}

	public PreferenceManager getPreferenceManager() {
		return preferenceManager;
	}

	/**
	 * Inflates the preferences of an XML resource into the screen, stored where the preference
	 * manager points at that moment.
	 */
	public void addPreferencesFromResource(int xmlId) {
		try {
			Method inflate = PreferenceManager.class.getDeclaredMethod("inflateFromResource",
					Context.class, int.class, PreferenceScreen.class);
			inflate.setAccessible(true);
			// Passing the current screen as the root makes repeated calls add to one screen rather
			// than replace it.
			preferenceScreen = (PreferenceScreen) inflate.invoke(preferenceManager, getActivity(),
					xmlId, preferenceScreen);
			Method set = PreferenceManager.class.getDeclaredMethod("setPreferences",
					PreferenceScreen.class);
			set.setAccessible(true);
			set.invoke(preferenceManager, preferenceScreen);
		} catch (Exception e) {
			throw new IllegalStateException("could not inflate preferences", e);
		}
	}
}
