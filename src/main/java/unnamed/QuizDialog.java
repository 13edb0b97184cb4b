/*
 * Shows one quiz question with up to four text or picture answers and runs a countdown that
 * cancels the dialog when time runs out. It sends the local player's choice and also mirrors
 * choices arriving from the live room. onCreate starts the countdown, binds the views, registers a
 * seat listener with LiveRoomManager and fills whichever answer layout answerType selects. A tap
 * calls submitAnswer, which queries LiveRoomManager through an AsyncLoadTask; on a true result it
 * marks the choice and disables every row in that layout. Seat events route to highlightOption for
 * the text layout or to showAnswerOverlay for the picture layout, while onStart and onStop attach
 * and detach the listener.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.butterfly.R;
import com.qk.butterfly.view.activity.MyActivity;

public class QuizDialog extends BaseDialog {
    /**
     * question supplies the title, the answers, the answer type and the ids sent with a
     * submission. answerEnabled gates every answer tap and is read at tap time, so a later change
     * applies to the next tap.
     */
    public QuizQuestion question;
    public boolean answerEnabled;

    /**
     * Overlays for the four picture answers, hidden until an answer is marked. submitAnswer and
     * showAnswerOverlay give them different backgrounds.
     */
    private View topBg1;
    private View topBg2;
    private View topBg3;
    private View topBg4;

    /**
     * Created along with the dialog, so it posts to the Looper of the thread that constructs the
     * dialog. That thread must be one whose views this handler may touch, normally the main
     * thread.
     */
    private CountdownHandler countdownHandler = new CountdownHandler();

    private LiveRoomManager.SeatActionListener seatActionListener;

    /**
     * Message code that marks countdown ticks; the handler ignores every other code.
     */
    public final int countdownWhat = 101;

    private ProgressBar progressBar;

    /**
     * Time left in milliseconds. The progress bar shows it in units of 100 ms, from 99 on the
     * first tick down to 1.
     */
    private int remainingMillis = 10000;

    // Counts the answer time down in 100 ms steps and closes the dialog when it runs out
    @SuppressLint("HandlerLeak")
    class CountdownHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == countdownWhat) {
                // The first tick arrives straight after onCreate queues it, so progress starts at
                // 9900 / 100 = 99. After 100 ticks, about 9.9 s later, the value reaches 0 and the
                // dialog is cancelled instead of scheduling another tick.
                remainingMillis -= 100;
                if (remainingMillis > 0) {
                    progressBar.setProgress(remainingMillis / 100);
                    // Each tick schedules the next one, so the chain ends only when the time runs
                    // out.
                    countdownHandler.sendEmptyMessageDelayed(countdownWhat, 100);
                } else {
                    cancel();
                }
            }
        }
    }

    /**
     * Letter badges beside the four text answers, restyled when that answer is chosen.
     */
    private TextView optionA;
    private TextView optionB;
    private TextView optionC;
    private TextView optionD;

    /**
     * Picture rows with their images, and text rows with their labels. Index n in each group
     * belongs to answer n.
     */
    private View pictureItem1;
    private View pictureItem2;
    private View pictureItem3;
    private View pictureItem4;
    private SimpleDraweeView answerPic1;
    private SimpleDraweeView answerPic2;
    private SimpleDraweeView answerPic3;
    private SimpleDraweeView answerPic4;
    private View textItem1;
    private View textItem2;
    private View textItem3;
    private View textItem4;
    private TextView answerText1;
    private TextView answerText2;
    private TextView answerText3;
    private TextView answerText4;

    /**
     * cancelable and themeResId go to BaseDialog. context is also kept as activity4 for answer
     * submissions.
     */
    public QuizDialog(MyActivity context, boolean cancelable, int themeResId,
                      QuizQuestion question, boolean answerEnabled) {
        super(context, cancelable, themeResId);
        this.question = question;
        this.answerEnabled = answerEnabled;
        activity4 = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Queued before the views are bound. The tick is handled later through the Looper, so
        // progressBar is already set by the time it runs.
        countdownHandler.sendEmptyMessage(countdownWhat);

        progressBar = (ProgressBar) findViewById(R.id.pb_answer);

        TextView title = (TextView) findViewById(R.id.tv_title);
        View answerPicLayout = findViewById(R.id.v_answer_pic);
        View answerTextLayout = findViewById(R.id.v_answer_text);
        pictureItem1 = findViewById(R.id.v_answer_p1);
        pictureItem2 = findViewById(R.id.v_answer_p2);
        pictureItem3 = findViewById(R.id.v_answer_p3);
        pictureItem4 = findViewById(R.id.v_answer_p4);
        answerPic1 = (SimpleDraweeView) findViewById(R.id.iv_answer_p1);
        answerPic2 = (SimpleDraweeView) findViewById(R.id.iv_answer_p2);
        answerPic3 = (SimpleDraweeView) findViewById(R.id.iv_answer_p3);
        answerPic4 = (SimpleDraweeView) findViewById(R.id.iv_answer_p4);
        textItem1 = findViewById(R.id.v_answer_t1);
        textItem2 = findViewById(R.id.v_answer_t2);
        textItem3 = findViewById(R.id.v_answer_t3);
        textItem4 = findViewById(R.id.v_answer_t4);
        answerText1 = (TextView) findViewById(R.id.tv_answer_t1);
        answerText2 = (TextView) findViewById(R.id.tv_answer_t2);
        answerText3 = (TextView) findViewById(R.id.tv_answer_t3);
        answerText4 = (TextView) findViewById(R.id.tv_answer_t4);
        optionA = (TextView) findViewById(R.id.tv_answer_a);
        optionB = (TextView) findViewById(R.id.tv_answer_b);
        optionC = (TextView) findViewById(R.id.tv_answer_c);
        optionD = (TextView) findViewById(R.id.tv_answer_d);
        topBg1 = findViewById(R.id.v_top_bg1);
        topBg2 = findViewById(R.id.v_top_bg2);
        topBg3 = findViewById(R.id.v_top_bg3);
        topBg4 = findViewById(R.id.v_top_bg4);

        title.setText(question.title);

        // leve selects the layout: 0 marks a text answer and any other value marks a picture
        // answer. kind selects whose choices are mirrored: kind 1 is shown only when the profile
        // gender is 1, and any other kind only when it is 2. seat is the answer number, and type
        // is not read.
        seatActionListener = new LiveRoomManager.SeatActionListener() {
            @Override
            public void onSeatAction(int type, int seat, int kind, int leve) {
                if (leve == 0) {
                    if (kind == 1) {
                        if (UserSession.getProfile().gender == 1) {
                            highlightOption(seat);
                        }
                    } else {
                        if (UserSession.getProfile().gender == 2) {
                            highlightOption(seat);
                        }
                    }
                } else {
                    if (kind == 1) {
                        if (UserSession.getProfile().gender == 1) {
                            showAnswerOverlay(seat);
                        }
                    } else {
                        if (UserSession.getProfile().gender == 2) {
                            showAnswerOverlay(seat);
                        }
                    }
                }
            }
        };
        // Replaces whatever listener LiveRoomManager held before, and onStop does not restore the
        // earlier one.
        LiveRoomManager.getInstance().setSeatActionListener(seatActionListener);

        if (question.answerType == 0) {//文本
            answerTextLayout.setVisibility(View.VISIBLE);
            answerPicLayout.setVisibility(View.GONE);
            answerText1.setText(question.answer1);
            answerText2.setText(question.answer2);
            // Answers 1 and 2 are always shown. Answers 3 and 4 are hidden when empty, which turns
            // the layout into two or three options.
            if (TextUtils.isEmpty(question.answer3)) {
                textItem3.setVisibility(View.GONE);
            } else {
                answerText3.setText(question.answer3);
            }
            if (TextUtils.isEmpty(question.answer4)) {
                textItem4.setVisibility(View.GONE);
            } else {
                answerText4.setText(question.answer4);
            }

            textItem1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (answerEnabled) {
                        // The fourth argument is the answer number and the fifth is the display
                        // option. In the text layout both are the same number.
                        submitAnswer(activity4, question.quizId, question.questionId, 1, 1);
                    }
                }
            });
            textItem2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (answerEnabled) {
                        submitAnswer(activity4, question.quizId, question.questionId, 2, 2);
                    }
                }
            });
            textItem3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (answerEnabled) {
                        submitAnswer(activity4, question.quizId, question.questionId, 3, 3);
                    }
                }
            });
            textItem4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (answerEnabled) {
                        submitAnswer(activity4, question.quizId, question.questionId, 4, 4);
                    }
                }
            });
        } else {//图片
            answerTextLayout.setVisibility(View.GONE);
            answerPicLayout.setVisibility(View.VISIBLE);
            // Picture answers keep their image references in the same answer fields. Each one is
            // loaded with 5 dp converted to pixels as the last argument.
            ImageUtils.loadRoundedAvatar(answerPic1, question.answer1, ScreenUtil.dpToPx(5));
            ImageUtils.loadRoundedAvatar(answerPic2, question.answer2, ScreenUtil.dpToPx(5));
            if (TextUtils.isEmpty(question.answer3)) {
                pictureItem3.setVisibility(View.GONE);
            } else {
                ImageUtils.loadRoundedAvatar(answerPic3, question.answer3, ScreenUtil.dpToPx(5));
            }
            if (TextUtils.isEmpty(question.answer4)) {
                pictureItem4.setVisibility(View.GONE);
            } else {
                ImageUtils.loadRoundedAvatar(answerPic4, question.answer4, ScreenUtil.dpToPx(5));
            }
            pictureItem1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (answerEnabled) {
                        // Picture taps send answer numbers 1 to 4 like the text taps, but display
                        // options 5 to 8, so a success marks the picture layout.
                        submitAnswer(activity4, question.quizId, question.questionId, 1, 5);
                    }
                }
            });
            pictureItem2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (answerEnabled) {
                        submitAnswer(activity4, question.quizId, question.questionId, 2, 6);
                    }
                }
            });
            pictureItem3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (answerEnabled) {
                        submitAnswer(activity4, question.quizId, question.questionId, 3, 7);
                    }
                }
            });
            pictureItem4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (answerEnabled) {
                        submitAnswer(activity4, question.quizId, question.questionId, 4, 8);
                    }
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Skipped if onCreate has not yet built the listener. Otherwise it re-registers the
        // listener when the dialog starts again after a stop.
        if (seatActionListener != null) {
            LiveRoomManager.getInstance().setSeatActionListener(seatActionListener);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the registration only if it is still this dialog's listener, so a listener set
        // elsewhere in the meantime stays in place.
        if (LiveRoomManager.getInstance().seatActionListener == seatActionListener) {
            LiveRoomManager.getInstance().setSeatActionListener(null);
        }
    }

    /**
     * Activity passed to submitAnswer from the answer taps; the constructor sets it.
     */
    private MyActivity activity4;

    // option 1-4 are the text answers, 5-8 the picture answers
    public void submitAnswer(final MyActivity activity, final int first, final int second, final int third, final int option) {
        // Builds an anonymous AsyncLoadTask with false as its second argument. Its doInBackground
        // sends quiz id, question id and answer number, and onResult applies the marking.
        new AsyncLoadTask(activity, false) {
            @Override
            protected Object doInBackground() {
                return LiveRoomManager.getInstance().requestBlindAction(first, second, third);
            }

            @Override
            protected void onResult(View v, Object result) {
                // The request result is read as a Boolean. Only true changes the view, so after a
                // false result every option stays tappable.
                Boolean answered = (Boolean) result;
                if (answered) {
                    // Each case styles the chosen answer and disables all four rows of its layout,
                    // which blocks a second answer. Rows already hidden for empty answers are
                    // disabled as well.
                    switch (option) {
                        case 1:
                            answerText1.setTextColor(Color.parseColor("#9064e5"));
                            optionA.setBackgroundResource(R.drawable.shape_purple_round50);
                            optionA.setTextColor(Color.WHITE);
                            textItem1.setEnabled(false);
                            textItem2.setEnabled(false);
                            textItem3.setEnabled(false);
                            textItem4.setEnabled(false);
                            break;
                        case 2:
                            answerText2.setTextColor(Color.parseColor("#9064e5"));
                            optionB.setBackgroundResource(R.drawable.shape_purple_round50);
                            optionB.setTextColor(Color.WHITE);
                            textItem1.setEnabled(false);
                            textItem2.setEnabled(false);
                            textItem3.setEnabled(false);
                            textItem4.setEnabled(false);
                            break;
                        case 3:
                            answerText3.setTextColor(Color.parseColor("#9064e5"));
                            optionC.setBackgroundResource(R.drawable.shape_purple_round50);
                            optionC.setTextColor(Color.WHITE);
                            textItem1.setEnabled(false);
                            textItem2.setEnabled(false);
                            textItem3.setEnabled(false);
                            textItem4.setEnabled(false);
                            break;
                        case 4:
                            answerText4.setTextColor(Color.parseColor("#9064e5"));
                            optionD.setBackgroundResource(R.drawable.shape_purple_round50);
                            optionD.setTextColor(Color.WHITE);
                            textItem1.setEnabled(false);
                            textItem2.setEnabled(false);
                            textItem3.setEnabled(false);
                            textItem4.setEnabled(false);
                            break;
                        // Picture choices get a background on the image, and the overlay is shown
                        // with a different drawable from the one showAnswerOverlay uses for
                        // answers from the live room.
                        case 5:
                            answerPic1.setBackgroundResource(R.drawable.shape_f3_round5);
                            topBg1.setBackgroundResource(R.drawable.shape_4dff00000_round5);
                            topBg1.setVisibility(View.VISIBLE);
                            pictureItem1.setEnabled(false);
                            pictureItem2.setEnabled(false);
                            pictureItem3.setEnabled(false);
                            pictureItem4.setEnabled(false);
                            break;
                        case 6:
                            answerPic2.setBackgroundResource(R.drawable.shape_f3_round5);
                            topBg2.setBackgroundResource(R.drawable.shape_4dff00000_round5);
                            topBg2.setVisibility(View.VISIBLE);
                            pictureItem1.setEnabled(false);
                            pictureItem2.setEnabled(false);
                            pictureItem3.setEnabled(false);
                            pictureItem4.setEnabled(false);
                            break;
                        case 7:
                            answerPic3.setBackgroundResource(R.drawable.shape_f3_round5);
                            topBg3.setBackgroundResource(R.drawable.shape_4dff00000_round5);
                            topBg3.setVisibility(View.VISIBLE);
                            pictureItem1.setEnabled(false);
                            pictureItem2.setEnabled(false);
                            pictureItem3.setEnabled(false);
                            pictureItem4.setEnabled(false);
                            break;
                        case 8:
                            answerPic4.setBackgroundResource(R.drawable.shape_f3_round5);
                            topBg4.setBackgroundResource(R.drawable.shape_4dff00000_round5);
                            topBg4.setVisibility(View.VISIBLE);
                            pictureItem1.setEnabled(false);
                            pictureItem2.setEnabled(false);
                            pictureItem3.setEnabled(false);
                            pictureItem4.setEnabled(false);
                            break;
                        // Options outside 1 to 8 leave the view unchanged.
                        default:
                            break;
                    }
                }
            }
        };
    }


    /**
     * Marks a text answer reported by the live room. Unlike submitAnswer, it disables only that
     * row, so the other rows stay tappable. Numbers outside 1 to 4 are ignored.
     */
    public void highlightOption(int option) {
        switch (option) {
            case 1:
                textItem1.setEnabled(false);
                answerText1.setTextColor(Color.parseColor("#9064e5"));
                optionA.setBackgroundResource(R.drawable.shape_purple_round50);
                optionA.setTextColor(Color.WHITE);
                break;
            case 2:
                textItem2.setEnabled(false);
                answerText2.setTextColor(Color.parseColor("#9064e5"));
                optionB.setBackgroundResource(R.drawable.shape_purple_round50);
                optionB.setTextColor(Color.WHITE);
                break;
            case 3:
                textItem3.setEnabled(false);
                answerText3.setTextColor(Color.parseColor("#9064e5"));
                optionC.setBackgroundResource(R.drawable.shape_purple_round50);
                optionC.setTextColor(Color.WHITE);
                break;
            case 4:
                textItem4.setEnabled(false);
                answerText4.setTextColor(Color.parseColor("#9064e5"));
                optionD.setBackgroundResource(R.drawable.shape_purple_round50);
                optionD.setTextColor(Color.WHITE);
                break;
        }
    }

    /**
     * Picture-layout counterpart of highlightOption. It disables only the given picture row and
     * shows its overlay, and numbers outside 1 to 4 change nothing.
     */
    public void showAnswerOverlay(int option) {
        // Writes the received number to standard output before handling it.
        System.out.println("收到消息" + option);

        switch (option) {
            case 1:
                pictureItem1.setEnabled(false);
                topBg1.setBackgroundResource(R.drawable.shape_4dffffff_round5);
                topBg1.setVisibility(View.VISIBLE);
                break;
            case 2:
                pictureItem2.setEnabled(false);
                topBg2.setBackgroundResource(R.drawable.shape_4dffffff_round5);
                topBg2.setVisibility(View.VISIBLE);
                break;
            case 3:
                pictureItem3.setEnabled(false);
                topBg3.setBackgroundResource(R.drawable.shape_4dffffff_round5);
                topBg3.setVisibility(View.VISIBLE);
                break;
            case 4:
                pictureItem4.setEnabled(false);
                topBg4.setBackgroundResource(R.drawable.shape_4dffffff_round5);
                topBg4.setVisibility(View.VISIBLE);
                break;
        }
    }
}
