/*
 * Parental gate shown before a promo store link opens. confirmAndOpenURI packs the link, the
 * target app id and the click source into arguments and shows the dialog; onCreate reads them back
 * and fails fast if any is missing. The first resume draws three distinct numbers from 1 to 9 and shows
 * them as words in the hint, and the user must tap the matching grid cells in that order. A
 * correct order dismisses the dialog, tracks the click, marks the PromoScreenActivity as gated for
 * the session and opens the store; a wrong one clears the grid, draws a new puzzle and shakes the
 * dialog.
 */
package com.quarito.promo;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class ParentControlDialog extends DialogFragment {
    /**
     * Expected tap order, written by generatePuzzle and compared index by index in checkSolution.
     */
    final ArrayList<Integer> puzzle = new ArrayList<Integer>();
    public static final String TAG = ParentControlDialog.class.getSimpleName();
    private String uri;
    private ClickSource clickSource;
    private String appId;
    private PromoScreenActivity parentActivity;
    View root;
    GridLayout grid;
    TextView hint;


    static void confirmAndOpenURI(FragmentManager manager, String uriToOpen, String targetAppId, ClickSource clickSource) {
        Bundle args = new Bundle();
        // These keys must match the ones onCreate reads.
        args.putString("uri", uriToOpen);
        args.putString("id", targetAppId);
        args.putSerializable("type", clickSource);
        ParentControlDialog dialog = new ParentControlDialog();
        dialog.setArguments(args);
        dialog.show(manager, TAG);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() == null) throw new IllegalArgumentException("no args");
        uri = getArguments().getString("uri");
        clickSource = (ClickSource) getArguments().getSerializable("type");
        appId = getArguments().getString("id");
        // The host has to be a PromoScreenActivity, or this cast throws ClassCastException.
        parentActivity = (PromoScreenActivity) getActivity();
        if (uri == null || clickSource == null || appId == null) throw new IllegalArgumentException("some args are null");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Title removal has to be requested before the dialog's content is set, which
        // DialogFragment does after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        root = inflater.inflate(R.layout.parent_control, container, false);
        grid = root.findViewById(R.id.grid);
        hint = root.findViewById(R.id.hint);

        // Every grid child shares one listener, which tells the cells apart by view id.
        for (int j = 0; j < grid.getChildCount(); j++) {
            grid.getChildAt(j).setOnClickListener(puzzleItemClickListener);
        }

        root.findViewById(R.id.exit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Draws only when no puzzle is set, so earlier taps are judged against their own hint.
        if (puzzle.isEmpty()) generatePuzzle();
    }

    // Picks three distinct numbers from 1 to 9 and shows them as the hint
    private void generatePuzzle() {
        puzzle.clear();
        final Random r = new Random(System.currentTimeMillis());
        // i drops only when a new value is added, so repeats are drawn again: draws of 4, 4, 7, 2
        // give [4, 7, 2].
        for (int i = 3; i > 0; ) {
            int number = r.nextInt(9) + 1;
            if (!puzzle.contains(number)) {
                puzzle.add(number);
                i--;
            }
        }
        hint.setText(getString(R.string.hint_format, valueToString(puzzle.get(0)), valueToString(puzzle.get(1)), valueToString(puzzle.get(2))));
    }

    private String valueToString(int i) {
        String name;
        switch (i) {
            case 1:
                name = getString(R.string.one);
                break;
            case 2:
                name = getString(R.string.two);
                break;
            case 3:
                name = getString(R.string.three);
                break;
            case 4:
                name = getString(R.string.four);
                break;
            case 5:
                name = getString(R.string.five);
                break;
            case 6:
                name = getString(R.string.six);
                break;
            case 7:
                name = getString(R.string.seven);
                break;
            case 8:
                name = getString(R.string.eight);
                break;
            case 9:
                name = getString(R.string.nine);
                break;
            default:
                // Not reached from generatePuzzle, which only draws 1 to 9.
                throw new IllegalArgumentException("Should be within range 1 - 9");
        }
        return name;
    }

    private final View.OnClickListener puzzleItemClickListener = new View.OnClickListener() {
        // Tap state lives in the listener and lasts across clicks until onWrong resets it.
        final List<Integer> solution = new ArrayList<Integer>();
        int countLeft = 3;

        @Override
        public void onClick(View v) {
            v.setSelected(true);
            int id = v.getId();
            // A view whose id matches no cell counts as 1.
            int value = 1;
            if (id == R.id.one) {
                value = 1;
            } else if (id == R.id.two) {
                value = 2;
            } else if (id == R.id.three) {
                value = 3;
            } else if (id == R.id.four) {
                value = 4;
            } else if (id == R.id.five) {
                value = 5;
            } else if (id == R.id.six) {
                value = 6;
            } else if (id == R.id.seven) {
                value = 7;
            } else if (id == R.id.eight) {
                value = 8;
            } else if (id == R.id.nine) {
                value = 9;
            }
            // Repeated taps on a value already chosen neither add it again nor use up a turn: taps
            // 5, 5, 3, 8 give [5, 3, 8] and trigger the check on the 8.
            if (!solution.contains(value)) {
                solution.add(value);
                countLeft--;
                if (countLeft == 0) {
                    checkSolution();
                }
            }
        }

        private void checkSolution() {
            // Order matters: with puzzle [2, 7, 4], taps 7, 2, 4 fail at index 0.
            for (int i = 0; i < 3; i++) {
                if (!solution.get(i).equals(puzzle.get(i))) {
                    onWrong();
                    return;
                }
            }
            onSuccess();
        }

        private void onWrong() {
            solution.clear();
            generatePuzzle();
            // Clears the selected highlight that each tapped cell was given.
            for (int i = 0; i < grid.getChildCount(); i++) {
                grid.getChildAt(i).setSelected(false);
            }
            countLeft = 3;

            runShakeAnimation();
        }

        private void onSuccess() {
            dismiss();
            Promo.getInstance().trackClick(appId, clickSource);
            if (parentActivity!= null) {
                // AppClickHandler checks this flag and skips the dialog on later clicks.
                parentActivity.hasPassedGatingThisSession = true;
            }
            Util.openStore(getActivity(), uri);
            // Applies the pending dismissal right away rather than on a later main-loop pass.
            getFragmentManager().executePendingTransactions();
        }
    };

    private void runShakeAnimation() {
        Animation shakeAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
        root.startAnimation(shakeAnim);
    }
}
