/*
 * Lists the navigation manoeuvre kinds and attaches display data to each one. Each constant
 * carries an Android string resource ID and a drawable resource ID given in its constructor. It
 * also has fixed phrases in seven languages, returned by en, ja, zh, es, fr, de and pl, and a
 * relative image file path from imagePath. No method takes arguments or keeps state, and each is a
 * single when expression over this, so a result depends only on the constant it is called on. Each
 * method ends in an else branch, so constants it does not list get an empty string, zh's fixed
 * else phrase, or the straight image in imagePath.
 */
package com.beldelio.navigationlibrary.model

import com.beldelio.navigationlibrary.R

/**
 * Both constructor values are IDs from this module's generated R class and are fixed per constant.
 * They have no link to the hardcoded text and path methods below, so editing a string resource
 * does not change what en() or imagePath() returns, and the reverse is also true.
 */
enum class DirectionSign(val textRes: Int, val imageRes: Int) {
    /**
     * depart uses the continue_on drawable, which continue_straight, name_change, ferry, straight,
     * unknow and empty also use. Those seven constants cannot be told apart by imageRes, so
     * compare the constant itself when the kind matters.
     */
    depart(R.string.sign_depart, R.drawable.continue_on),
    /**
     * continue_straight has its own string resource, but imagePath has no branch for it, so it
     * gets the straight image only through that method's else branch.
     */
    continue_straight(R.string.sign_continue, R.drawable.continue_on),
    /**
     * name_change shares a branch with continue_straight in every language method, so it always
     * returns exactly the continue-straight phrase.
     */
    name_change(R.string.sign_name_change, R.drawable.continue_on),
    /**
     * ferry has an explicit ferry image in imagePath even though its drawable is the generic
     * continue_on one, so the two image sources differ for this constant.
     */
    ferry(R.string.sign_ferry, R.drawable.continue_on),
    /**
     * exit_left and exit_right have dedicated exit drawables. imagePath maps them to the keep_left
     * and keep_right file names, which keep_left and keep_right themselves do not use because they
     * get the _new_ files.
     */
    exit_left(R.string.sign_exit_left, R.drawable.left_exit),
    exit_right(R.string.sign_exit_right, R.drawable.right_exit),
    /**
     * fork_middle has its own middle_fork drawable, but imagePath returns the same straight image
     * as depart and straight for it.
     */
    fork_middle(R.string.sign_fork_middle, R.drawable.middle_fork),
    /**
     * merge_left and merge_right have separate drawables, but imagePath sends both, plus merge, to
     * one shared merge image file.
     */
    merge_left(R.string.sign_merge_left, R.drawable.merge_left),
    merge_right(R.string.sign_merge_right, R.drawable.merge_right),
    /**
     * keep_left reuses the left_ramp drawable that ramp_left also declares, and keep_right shares
     * right_ramp with ramp_right. imageRes alone therefore does not separate keeping to a side
     * from taking a ramp.
     */
    keep_left(R.string.sign_keep_left, R.drawable.left_ramp),
    keep_right(R.string.sign_keep_right, R.drawable.right_ramp),
    /**
     * round_about_left has its own drawable. It shares a branch with roundabout_enter_left in
     * every text method, and in imagePath it also shares a branch with roundabout_pass_left.
     */
    round_about_left(R.string.sign_round_about_left, R.drawable.img_direction_roundaboutleft),
    /**
     * The twelve left-exit constants are declared in exit order, so their ordinals run
     * consecutively from 12 (exit 1) to 23 (exit 12). Exit n therefore has ordinal 11 + n, for
     * example exit 3 is ordinal 14. Reordering these lines changes values() order and any ordinal
     * arithmetic built on it.
     */
    roundabout_left_exit_1(R.string.sign_roundabout_left_exit_1, R.drawable.left_roundabout_exit1),
    roundabout_left_exit_2(R.string.sign_roundabout_left_exit_2, R.drawable.left_roundabout_exit2),
    roundabout_left_exit_3(R.string.sign_roundabout_left_exit_3, R.drawable.left_roundabout_exit3),
    roundabout_left_exit_4(R.string.sign_roundabout_left_exit_4, R.drawable.left_roundabout_exit4),
    /**
     * Each exit pairs a string resource and a drawable whose names end in the same number as the
     * constant. Keeping that suffix in step is the only link between the three names.
     */
    roundabout_left_exit_5(R.string.sign_roundabout_left_exit_5, R.drawable.left_roundabout_exit5),
    roundabout_left_exit_6(R.string.sign_roundabout_left_exit_6, R.drawable.left_roundabout_exit6),
    roundabout_left_exit_7(R.string.sign_roundabout_left_exit_7, R.drawable.left_roundabout_exit7),
    roundabout_left_exit_8(R.string.sign_roundabout_left_exit_8, R.drawable.left_roundabout_exit8),
    roundabout_left_exit_9(R.string.sign_roundabout_left_exit_9, R.drawable.left_roundabout_exit9),
    roundabout_left_exit_10(R.string.sign_roundabout_left_exit_10, R.drawable.left_roundabout_exit10),
    roundabout_left_exit_11(R.string.sign_roundabout_left_exit_11, R.drawable.left_roundabout_exit11),
    /**
     * The left sequence stops at exit 12. An exit count above 12 has no matching constant in this
     * enum.
     */
    roundabout_left_exit_12(R.string.sign_roundabout_left_exit_12, R.drawable.left_roundabout_exit12),
    /**
     * round_about_right opens the right-hand block that mirrors the left one. right_exit_n has
     * ordinal 24 + n, so left exit n and right exit n are always 13 positions apart. For example,
     * left exit 1 is ordinal 12 and right exit 1 is ordinal 25.
     */
    round_about_right(R.string.sign_round_about_right, R.drawable.img_direction_roundaboutright),
    roundabout_right_exit_1(R.string.sign_roundabout_right_exit_1, R.drawable.right_roundabout_exit1),
    roundabout_right_exit_2(R.string.sign_roundabout_right_exit_2, R.drawable.right_roundabout_exit2),
    roundabout_right_exit_3(R.string.sign_roundabout_right_exit_3, R.drawable.right_roundabout_exit3),
    roundabout_right_exit_4(R.string.sign_roundabout_right_exit_4, R.drawable.right_roundabout_exit4),
    roundabout_right_exit_5(R.string.sign_roundabout_right_exit_5, R.drawable.right_roundabout_exit5),
    /**
     * The twelve right-exit constants follow the same pattern as the left block. Each has its own
     * numbered drawable, text resource, literal phrase per language and zero-padded image path.
     */
    roundabout_right_exit_6(R.string.sign_roundabout_right_exit_6, R.drawable.right_roundabout_exit6),
    roundabout_right_exit_7(R.string.sign_roundabout_right_exit_7, R.drawable.right_roundabout_exit7),
    roundabout_right_exit_8(R.string.sign_roundabout_right_exit_8, R.drawable.right_roundabout_exit8),
    roundabout_right_exit_9(R.string.sign_roundabout_right_exit_9, R.drawable.right_roundabout_exit9),
    roundabout_right_exit_10(R.string.sign_roundabout_right_exit_10, R.drawable.right_roundabout_exit10),
    roundabout_right_exit_11(R.string.sign_roundabout_right_exit_11, R.drawable.right_roundabout_exit11),
    roundabout_right_exit_12(R.string.sign_roundabout_right_exit_12, R.drawable.right_roundabout_exit12),
    /**
     * fork_left and fork_right reference the string resources sign_folk_left and sign_folk_right.
     * The resource names differ from the constant names, so renaming either side does not update
     * the other.
     */
    fork_left(R.string.sign_folk_left, R.drawable.left_fork),
    fork_right(R.string.sign_folk_right, R.drawable.right_fork),
    /**
     * merge has its own merge drawable, and in imagePath it shares the merge image file with
     * merge_left and merge_right.
     */
    merge(R.string.sign_merge, R.drawable.merge),
    /**
     * ramp_left and ramp_right declare the same drawables as keep_left and keep_right. Their image
     * paths are distinct ramp files, though, so only imagePath separates ramps from keeping to a
     * side.
     */
    ramp_left(R.string.sign_ramp_left, R.drawable.left_ramp),
    ramp_right(R.string.sign_ramp_right, R.drawable.right_ramp),
    /**
     * The pass and enter roundabout constants each have their own drawable. However, en, zh, es,
     * fr, de and pl return the same text for the pass and enter variant of a given side, and
     * imagePath also gives them one file. Only ja phrases them differently.
     */
    roundabout_pass_left(R.string.sign_roundabout_pass_left, R.drawable.left_roundabout_pass),
    roundabout_pass_right(R.string.sign_roundabout_pass_right, R.drawable.right_roundabout_pass),
    roundabout_enter_left(R.string.sign_roundabout_enter_left, R.drawable.left_roundabout_enter),
    roundabout_enter_right(R.string.sign_roundabout_enter_right, R.drawable.right_roundabout_enter),
    /**
     * The highway-entry constants have one-to-one drawables. Their image paths use leftin and
     * rightin file names rather than the constant names.
     */
    enter_highway_left(R.string.sign_enter_highway_left, R.drawable.enter_highway_left),
    enter_highway_right(R.string.sign_enter_highway_right, R.drawable.enter_highway_right),
    /**
     * straight is separate from continue_straight and gets a different phrase in most language
     * methods. zh() has no straight branch, so straight returns zh's else phrase there.
     */
    straight(R.string.sign_straight, R.drawable.continue_on),
    /**
     * Plain, sharp, U-turn and slight turns each have a dedicated drawable, text branch and image
     * path per side. None of them shares artwork or text resources with another constant.
     */
    turn_left(R.string.sign_turn_left, R.drawable.left_turn),
    turn_right(R.string.sign_turn_right, R.drawable.right_turn),
    turn_sharp_left(R.string.sign_turn_sharp_left, R.drawable.sharp_left_turn),
    turn_sharp_right(R.string.sign_turn_sharp_right, R.drawable.sharp_right_turn),
    uturn_left(R.string.sign_uturn_left, R.drawable.left_u_turn),
    uturn_right(R.string.sign_uturn_right, R.drawable.right_u_turn),
    turn_slight_left(R.string.sign_turn_slight_left, R.drawable.slight_left_turn),
    turn_slight_right(R.string.sign_turn_slight_right, R.drawable.slight_right_turn),
    /**
     * arrive is the only constant whose drawable is arrive and the only one that imagePath maps to
     * the finish image.
     */
    arrive(R.string.sign_arrive, R.drawable.arrive),
    /**
     * unknow and empty share the sign_empty string resource and the continue_on drawable, and no
     * text method lists either one. Both reach the else branch everywhere: an empty string in six
     * languages, the zh else phrase, and the straight image in imagePath.
     */
    unknow(R.string.sign_empty, R.drawable.continue_on),
    empty(R.string.sign_empty, R.drawable.continue_on);

    /**
     * en returns a fixed English phrase per constant. It reads neither the device locale nor
     * textRes. Only unknow and empty are not listed, so they alone yield "".
     */
    fun en(): String {
        // Because the when has an else branch, a newly added constant compiles without a branch
        // here and quietly returns "" until one is written.
        return when (this) {
            depart -> {
                "Depart"
            }
            // Comma-separated constants share one branch, so editing this phrase changes the text
            // for both continue_straight and name_change.
            continue_straight, name_change -> {
                "Continue straight"
            }
            ferry -> {
                "Ferry"
            }
            exit_left -> {
                "Exit left"
            }
            exit_right -> {
                "Exit right"
            }
            fork_middle -> {
                "Stay in the middle at the fork"
            }
            merge_left -> {
                "Merge left"
            }
            merge_right -> {
                "Merge right"
            }
            keep_left -> {
                "Stay left"
            }
            keep_right -> {
                "Stay right"
            }
            // Each exit has its own literal branch rather than a phrase built from the number.
            // Adding an exit 13 means adding a branch to all seven language methods and to
            // imagePath.
            roundabout_left_exit_1 -> {
                "Exit the roundabout to the left at the first exit"
            }
            roundabout_left_exit_2 -> {
                "Exit the roundabout to the left at the second exit"
            }
            roundabout_left_exit_3 -> {
                "Exit the roundabout to the left at the third exit"
            }
            roundabout_left_exit_4 -> {
                "Exit the roundabout to the left at the fourth exit"
            }
            roundabout_left_exit_5 -> {
                "Exit the roundabout to the left at the fifth exit"
            }
            roundabout_left_exit_6 -> {
                "Exit the roundabout to the left at the sixth exit"
            }
            roundabout_left_exit_7 -> {
                "Exit the roundabout to the left at the seventh exit"
            }
            roundabout_left_exit_8 -> {
                "Exit the roundabout to the left at the eighth exit"
            }
            roundabout_left_exit_9 -> {
                "Exit the roundabout to the left at the ninth exit"
            }
            roundabout_left_exit_10 -> {
                "Exit the roundabout to the left at the tenth exit"
            }
            roundabout_left_exit_11 -> {
                "Exit the roundabout to the left at the eleventh exit"
            }
            roundabout_left_exit_12 -> {
                "Exit the roundabout to the left at the twelfth exit"
            }
            roundabout_right_exit_1 -> {
                "Exit the roundabout to the right at the first exit"
            }
            roundabout_right_exit_2 -> {
                "Exit the roundabout to the right at the second exit"
            }
            roundabout_right_exit_3 -> {
                "Exit the roundabout to the right at the third exit"
            }
            roundabout_right_exit_4 -> {
                "Exit the roundabout to the right at the fourth exit"
            }
            roundabout_right_exit_5 -> {
                "Exit the roundabout to the right at the fifth exit"
            }
            roundabout_right_exit_6 -> {
                "Exit the roundabout to the right at the sixth exit"
            }
            roundabout_right_exit_7 -> {
                "Exit the roundabout to the right at the seventh exit"
            }
            roundabout_right_exit_8 -> {
                "Exit the roundabout to the right at the eighth exit"
            }
            roundabout_right_exit_9 -> {
                "Exit the roundabout to the right at the ninth exit"
            }
            roundabout_right_exit_10 -> {
                "Exit the roundabout to the right at the tenth exit"
            }
            roundabout_right_exit_11 -> {
                "Exit the roundabout to the right at the eleventh exit"
            }
            roundabout_right_exit_12 -> {
                "Exit the roundabout to the right at the twelfth exit"
            }
            // In en, fork_left and fork_right have phrases distinct from turn_left and turn_right.
            // This is not so in fr, de and pl, where the fork and turn constants share text.
            fork_left -> {
                "Folk left"
            }
            fork_right -> {
                "Folk right"
            }
            merge -> {
                "Merge"
            }
            ramp_left -> {
                "Ramp left"
            }
            ramp_right -> {
                "Ramp right"
            }
            // The pass variants return the same English text as the enter variants just below, so
            // en output alone cannot distinguish passing a roundabout from entering one.
            roundabout_pass_left -> {
                "Roundabout left"
            }
            roundabout_pass_right -> {
                "Roundabout right"
            }
            // round_about_left is grouped with roundabout_enter_left, so the generic roundabout
            // sign and the enter sign return identical English text.
            roundabout_enter_left, round_about_left -> {
                "Roundabout left"
            }
            roundabout_enter_right, round_about_right -> {
                "Roundabout right"
            }
            enter_highway_left -> {
                "Enter the highway to the left"
            }
            enter_highway_right -> {
                "Enter the highway to the right"
            }
            straight -> {
                "Straight"
            }
            turn_left -> {
                "Turn left"
            }
            turn_right -> {
                "Turn right"
            }
            turn_sharp_left -> {
                "Sharp left"
            }
            turn_sharp_right -> {
                "Sharp right"
            }
            uturn_left -> {
                "U-turn left"
            }
            uturn_right -> {
                "U-turn right"
            }
            turn_slight_left -> {
                "Slight left"
            }
            turn_slight_right -> {
                "Slight right"
            }
            // arrive is the last explicit branch, and every other unlisted constant falls through
            // to the empty-string else.
            arrive -> {
                "Arrive at the destination"
            }
            else -> {
                ""
            }
        }
    }

    /**
     * ja lists exactly the same constants as en, so only unknow and empty get the empty string.
     * Unlike en, this method gives the pass and enter roundabout constants different phrases.
     */
    fun ja(): String {
        return when (this) {
            depart -> {
                "出発"
            }
            // name_change again shares the continue-straight branch, matching the grouping used in
            // en.
            continue_straight, name_change -> {
                "直進"
            }
            ferry -> {
                "フェリー"
            }
            exit_left -> {
                "左折"
            }
            exit_right -> {
                "右折"
            }
            fork_middle -> {
                "分岐で真ん中"
            }
            merge_left -> {
                "左合流"
            }
            merge_right -> {
                "右合流"
            }
            keep_left -> {
                "左側をキープ"
            }
            keep_right -> {
                "右側をキープ"
            }
            // The 24 exit phrases in ja write the exit number as a digit inside the sentence. The
            // digit matches the constant's suffix, for example roundabout_left_exit_7 returns a
            // phrase containing 7.
            roundabout_left_exit_1 -> {
                "交差点を左側の1番目の出口で出ます"
            }
            roundabout_left_exit_2 -> {
                "交差点を左側の2番目の出口で出ます"
            }
            roundabout_left_exit_3 -> {
                "交差点を左側の3番目の出口で出ます"
            }
            roundabout_left_exit_4 -> {
                "交差点を左側の4番目の出口で出ます"
            }
            roundabout_left_exit_5 -> {
                "交差点を左側の5番目の出口で出ます"
            }
            roundabout_left_exit_6 -> {
                "交差点を左側の6番目の出口で出ます"
            }
            roundabout_left_exit_7 -> {
                "交差点を左側の7番目の出口で出ます"
            }
            roundabout_left_exit_8 -> {
                "交差点を左側の8番目の出口で出ます"
            }
            roundabout_left_exit_9 -> {
                "交差点を左側の9番目の出口で出ます"
            }
            roundabout_left_exit_10 -> {
                "交差点を左側の10番目の出口で出ます"
            }
            roundabout_left_exit_11 -> {
                "交差点を左側の11番目の出口で出ます"
            }
            roundabout_left_exit_12 -> {
                "交差点を左側の12番目の出口で出ます"
            }
            roundabout_right_exit_1 -> {
                "交差点を右側の1番目の出口で出ます"
            }
            roundabout_right_exit_2 -> {
                "交差点を右側の2番目の出口で出ます"
            }
            roundabout_right_exit_3 -> {
                "交差点を右側の3番目の出口で出ます"
            }
            roundabout_right_exit_4 -> {
                "交差点を右側の4番目の出口で出ます"
            }
            roundabout_right_exit_5 -> {
                "交差点を右側の5番目の出口で出ます"
            }
            roundabout_right_exit_6 -> {
                "交差点を右側の6番目の出口で出ます"
            }
            roundabout_right_exit_7 -> {
                "交差点を右側の7番目の出口で出ます"
            }
            roundabout_right_exit_8 -> {
                "交差点を右側の8番目の出口で出ます"
            }
            roundabout_right_exit_9 -> {
                "交差点を右側の9番目の出口で出ます"
            }
            roundabout_right_exit_10 -> {
                "交差点を右側の10番目の出口で出ます"
            }
            roundabout_right_exit_11 -> {
                "交差点を右側の11番目の出口で出ます"
            }
            roundabout_right_exit_12 -> {
                "交差点を右側の12番目の出口で出ます"
            }
            fork_left -> {
                "左に曲がる"
            }
            fork_right -> {
                "右に曲がる"
            }
            merge -> {
                "合流する"
            }
            ramp_left -> {
                "左へランプに入る"
            }
            ramp_right -> {
                "右へランプに入る"
            }
            // This is the only language method where roundabout_pass_left and
            // roundabout_enter_left return different text. String comparison can tell them apart
            // only for ja output.
            roundabout_pass_left -> {
                "左へ交差点を回る"
            }
            roundabout_pass_right -> {
                "右へ交差点を回る"
            }
            // round_about_left still shares the enter branch here, so of the three left roundabout
            // constants only pass has a distinct ja phrase.
            roundabout_enter_left, round_about_left -> {
                "左へ交差点に入る"
            }
            roundabout_enter_right, round_about_right -> {
                "右へ交差点に入る"
            }
            enter_highway_left -> {
                "左へ高速道路に入る"
            }
            enter_highway_right -> {
                "右へ高速道路に入る"
            }
            straight -> {
                "まっすぐ進む"
            }
            turn_left -> {
                "左折する"
            }
            turn_right -> {
                "右折する"
            }
            turn_sharp_left -> {
                "急左折する"
            }
            turn_sharp_right -> {
                "急右折する"
            }
            uturn_left -> {
                "Uターン左折"
            }
            uturn_right -> {
                "Uターン右折"
            }
            turn_slight_left -> {
                "わずかに左に曲がる"
            }
            turn_slight_right -> {
                "わずかに右に曲がる"
            }
            // arrive is the final explicit branch, so unknow and empty reach the empty-string
            // else, as in en.
            arrive -> {
                "到着"
            }
            else -> {
                ""
            }
        }
    }

    /**
     * zh differs from the other language methods in two ways. It has no straight branch, and its
     * else returns a fixed non-empty phrase instead of "". As a result straight, unknow and empty
     * all share that phrase here, whereas en gives "Straight" for straight and "" for the other
     * two.
     */
    fun zh(): String {
        return when(this) {
            depart -> {
                "啟程"
            }
            // continue_straight and name_change share a branch, and its phrase differs from the
            // else phrase that straight receives.
            continue_straight, name_change -> {
                "繼續直行"
            }
            ferry -> {
                "接駁"
            }
            exit_left -> {
                "左側離開"
            }
            exit_right -> {
                "右側離開"
            }
            fork_middle -> {
                "岔路處靠中"
            }
            merge_left -> {
                "左側道路併入"
            }
            merge_right -> {
                "右側道路併入"
            }
            keep_left -> {
                "靠左"
            }
            keep_right -> {
                "靠右"
            }
            // Each exit number again has its own literal. The left and right blocks hold twelve
            // branches each and must stay aligned with the 24 exit constants.
            roundabout_left_exit_1 -> {
                "左側第一個出口離開"
            }
            roundabout_left_exit_2 -> {
                "左側第二個出口離開"
            }
            roundabout_left_exit_3 -> {
                "左側第三個出口離開"
            }
            roundabout_left_exit_4 -> {
                "左側第四個出口離開"
            }
            roundabout_left_exit_5 -> {
                "左側第五個出口離開"
            }
            roundabout_left_exit_6 -> {
                "左側第六個出口離開"
            }
            roundabout_left_exit_7 -> {
                "左側第七個出口離開"
            }
            roundabout_left_exit_8 -> {
                "左側第八個出口離開"
            }
            roundabout_left_exit_9 -> {
                "左側第九個出口離開"
            }
            roundabout_left_exit_10 -> {
                "左側第十個出口離開"
            }
            roundabout_left_exit_11 -> {
                "左側第十一個出口離開"
            }
            roundabout_left_exit_12 -> {
                "左側第十二個出口離開"
            }
            roundabout_right_exit_1 -> {
                "右側第一個出口離開"
            }
            roundabout_right_exit_2 -> {
                "右側第二個出口離開"
            }
            roundabout_right_exit_3 -> {
                "右側第三個出口離開"
            }
            roundabout_right_exit_4 -> {
                "右側第四個出口離開"
            }
            roundabout_right_exit_5 -> {
                "右側第五個出口離開"
            }
            roundabout_right_exit_6 -> {
                "右側第六個出口離開"
            }
            roundabout_right_exit_7 -> {
                "右側第七個出口離開"
            }
            roundabout_right_exit_8 -> {
                "右側第八個出口離開"
            }
            roundabout_right_exit_9 -> {
                "右側第九個出口離開"
            }
            roundabout_right_exit_10 -> {
                "右側第十個出口離開"
            }
            roundabout_right_exit_11 -> {
                "右側第十一個出口離開"
            }
            roundabout_right_exit_12 -> {
                "右側第十二個出口離開"
            }
            fork_left -> {
                "岔路處靠左"
            }
            fork_right -> {
                "岔路處靠右"
            }
            merge -> {
                "道路併入"
            }
            ramp_left -> {
                "左側出口"
            }
            ramp_right -> {
                "右側出口"
            }
            // The pass constants return the same zh text as the enter constants below, so for each
            // side roundabout_pass, roundabout_enter and round_about return one identical string.
            roundabout_pass_left -> {
                "左轉進入圓環"
            }
            roundabout_pass_right -> {
                "右轉進入圓環"
            }
            roundabout_enter_left, round_about_left -> {
                "左轉進入圓環"
            }
            roundabout_enter_right, round_about_right -> {
                "右轉進入圓環"
            }
            enter_highway_left -> {
                "左側上高速公路"
            }
            enter_highway_right -> {
                "右側上高速公路"
            }
            // turn_left directly follows the highway branches because straight has no branch in
            // this when. Adding one would take straight out of the else fallback.
            turn_left -> {
                "左轉"
            }
            turn_right -> {
                "右轉"
            }
            turn_sharp_left -> {
                "左急轉"
            }
            turn_sharp_right -> {
                "右急轉"
            }
            uturn_left -> {
                "左迴轉"
            }
            uturn_right -> {
                "右迴轉"
            }
            turn_slight_left -> {
                "微向左轉"
            }
            turn_slight_right -> {
                "微向右轉"
            }
            // Any constant not listed above, meaning straight, unknow and empty, continues to the
            // non-empty else phrase rather than an empty string.
            arrive -> {
                "抵達目的地"
            }
            else -> {
                "直行"
            }
        }
    }

    /**
     * es uses the same branch grouping as en, so only unknow and empty return "". As in en, pass
     * and enter roundabout constants share a phrase per side.
     */
    fun es(): String {
        return when(this) {
            depart -> {
                "Salida"
            }
            continue_straight, name_change -> {
                "Continuar recto"
            }
            ferry -> {
                "Ferry"
            }
            exit_left -> {
                "Salida a la izquierda"
            }
            exit_right -> {
                "Salida a la derecha"
            }
            fork_middle -> {
                "Continuar recto en la bifurcación"
            }
            merge_left -> {
                "Incorporarse a la izquierda"
            }
            merge_right -> {
                "Incorporarse a la derecha"
            }
            keep_left -> {
                "Mantenerse a la izquierda"
            }
            keep_right -> {
                "Mantenerse a la derecha"
            }
            // Spanish exit phrases change only the ordinal word and the side. The ordinals run
            // from primera for exit 1 to duodécima for exit 12.
            roundabout_left_exit_1 -> {
                "Salir de la rotonda por la primera salida a la izquierda"
            }
            roundabout_left_exit_2 -> {
                "Salir de la rotonda por la segunda salida a la izquierda"
            }
            roundabout_left_exit_3 -> {
                "Salir de la rotonda por la tercera salida a la izquierda"
            }
            roundabout_left_exit_4 -> {
                "Salir de la rotonda por la cuarta salida a la izquierda"
            }
            roundabout_left_exit_5 -> {
                "Salir de la rotonda por la quinta salida a la izquierda"
            }
            roundabout_left_exit_6 -> {
                "Salir de la rotonda por la sexta salida a la izquierda"
            }
            roundabout_left_exit_7 -> {
                "Salir de la rotonda por la séptima salida a la izquierda"
            }
            roundabout_left_exit_8 -> {
                "Salir de la rotonda por la octava salida a la izquierda"
            }
            roundabout_left_exit_9 -> {
                "Salir de la rotonda por la novena salida a la izquierda"
            }
            roundabout_left_exit_10 -> {
                "Salir de la rotonda por la décima salida a la izquierda"
            }
            roundabout_left_exit_11 -> {
                "Salir de la rotonda por la undécima salida a la izquierda"
            }
            roundabout_left_exit_12 -> {
                "Salir de la rotonda por la duodécima salida a la izquierda"
            }
            roundabout_right_exit_1 -> {
                "Salir de la rotonda por la primera salida a la derecha"
            }
            roundabout_right_exit_2 -> {
                "Salir de la rotonda por la segunda salida a la derecha"
            }
            roundabout_right_exit_3 -> {
                "Salir de la rotonda por la tercera salida a la derecha"
            }
            roundabout_right_exit_4 -> {
                "Salir de la rotonda por la cuarta salida a la derecha"
            }
            roundabout_right_exit_5 -> {
                "Salir de la rotonda por la quinta salida a la derecha"
            }
            roundabout_right_exit_6 -> {
                "Salir de la rotonda por la sexta salida a la derecha"
            }
            roundabout_right_exit_7 -> {
                "Salir de la rotonda por la séptima salida a la derecha"
            }
            roundabout_right_exit_8 -> {
                "Salir de la rotonda por la octava salida a la derecha"
            }
            roundabout_right_exit_9 -> {
                "Salir de la rotonda por la novena salida a la derecha"
            }
            roundabout_right_exit_10 -> {
                "Salir de la rotonda por la décima salida a la derecha"
            }
            roundabout_right_exit_11 -> {
                "Salir de la rotonda por la undécima salida a la derecha"
            }
            roundabout_right_exit_12 -> {
                "Salir de la rotonda por la duodécima salida a la derecha"
            }
            // In es, fork_left and fork_right have phrases distinct from turn_left and turn_right
            // below.
            fork_left -> {
                "Giro a la izquierda"
            }
            fork_right -> {
                "Giro a la derecha"
            }
            merge -> {
                "Incorporarse"
            }
            ramp_left -> {
                "Rampa a la izquierda"
            }
            ramp_right -> {
                "Rampa a la derecha"
            }
            // roundabout_pass_left returns the same Spanish text as roundabout_enter_left and
            // round_about_left.
            roundabout_pass_left -> {
                "Rotonda a la izquierda"
            }
            roundabout_pass_right -> {
                "Rotonda a la derecha"
            }
            roundabout_enter_left, round_about_left -> {
                "Rotonda a la izquierda"
            }
            roundabout_enter_right, round_about_right -> {
                "Rotonda a la derecha"
            }
            enter_highway_left -> {
                "Entrar en la autopista a la izquierda"
            }
            enter_highway_right -> {
                "Entrar en la autopista a la derecha"
            }
            straight -> {
                "Recto"
            }
            turn_left -> {
                "Girar a la izquierda"
            }
            turn_right -> {
                "Girar a la derecha"
            }
            turn_sharp_left -> {
                "Giro cerrado a la izquierda"
            }
            turn_sharp_right -> {
                "Giro cerrado a la derecha"
            }
            uturn_left -> {
                "Giro en U a la izquierda"
            }
            uturn_right -> {
                "Giro en U a la derecha"
            }
            turn_slight_left -> {
                "Curva ligera a la izquierda"
            }
            turn_slight_right -> {
                "Curva ligera a la derecha"
            }
            // arrive is the final explicit branch, and the empty-string else catches unknow and
            // empty.
            arrive -> {
                "llegar al destino"
            }
            else -> {
                ""
            }
        }
    }

    /**
     * fr returns one phrase for exit_left, fork_left and turn_left, and the matching right-hand
     * phrase for exit_right, fork_right and turn_right. In French text these three kinds per side
     * collapse to one string. Otherwise the branch set matches en.
     */
    fun fr(): String {
        return when(this) {
            depart -> {
                "Départ"
            }
            continue_straight, name_change -> {
                "Continuer tout droit"
            }
            ferry -> {
                "Ferry"
            }
            exit_left -> {
                "Tourner à gauche"
            }
            exit_right -> {
                "Tourner à droite"
            }
            // fork_middle has its own phrase here, so it stays distinct from the fork_left and
            // fork_right text.
            fork_middle -> {
                "Continuer tout droit au carrefour"
            }
            merge_left -> {
                "Fleuve gauche"
            }
            merge_right -> {
                "Fleuve droit"
            }
            keep_left -> {
                "Restez à gauche"
            }
            keep_right -> {
                "Restez à droite"
            }
            // French exit phrases vary only in the ordinal, from première to douzième, and in the
            // trailing side word.
            roundabout_left_exit_1 -> {
                "Quittez le rond-point à la première sortie à gauche"
            }
            roundabout_left_exit_2 -> {
                "Quittez le rond-point à la deuxième sortie à gauche"
            }
            roundabout_left_exit_3 -> {
                "Quittez le rond-point à la troisième sortie à gauche"
            }
            roundabout_left_exit_4 -> {
                "Quittez le rond-point à la quatrième sortie à gauche"
            }
            roundabout_left_exit_5 -> {
                "Quittez le rond-point à la cinquième sortie à gauche"
            }
            roundabout_left_exit_6 -> {
                "Quittez le rond-point à la sixième sortie à gauche"
            }
            roundabout_left_exit_7 -> {
                "Quittez le rond-point à la septième sortie à gauche"
            }
            roundabout_left_exit_8 -> {
                "Quittez le rond-point à la huitième sortie à gauche"
            }
            roundabout_left_exit_9 -> {
                "Quittez le rond-point à la neuvième sortie à gauche"
            }
            roundabout_left_exit_10 -> {
                "Quittez le rond-point à la dixième sortie à gauche"
            }
            roundabout_left_exit_11 -> {
                "Quittez le rond-point à la onzième sortie à gauche"
            }
            roundabout_left_exit_12 -> {
                "Quittez le rond-point à la douzième sortie à gauche"
            }
            roundabout_right_exit_1 -> {
                "Quittez le rond-point à la première sortie à droite"
            }
            roundabout_right_exit_2 -> {
                "Quittez le rond-point à la deuxième sortie à droite"
            }
            roundabout_right_exit_3 -> {
                "Quittez le rond-point à la troisième sortie à droite"
            }
            roundabout_right_exit_4 -> {
                "Quittez le rond-point à la quatrième sortie à droite"
            }
            roundabout_right_exit_5 -> {
                "Quittez le rond-point à la cinquième sortie à droite"
            }
            roundabout_right_exit_6 -> {
                "Quittez le rond-point à la sixième sortie à droite"
            }
            roundabout_right_exit_7 -> {
                "Quittez le rond-point à la septième sortie à droite"
            }
            roundabout_right_exit_8 -> {
                "Quittez le rond-point à la huitième sortie à droite"
            }
            roundabout_right_exit_9 -> {
                "Quittez le rond-point à la neuvième sortie à droite"
            }
            roundabout_right_exit_10 -> {
                "Quittez le rond-point à la dixième sortie à droite"
            }
            roundabout_right_exit_11 -> {
                "Quittez le rond-point à la onzième sortie à droite"
            }
            roundabout_right_exit_12 -> {
                "Quittez le rond-point à la douzième sortie à droite"
            }
            fork_left -> {
                "Tourner à gauche"
            }
            fork_right -> {
                "Tourner à droite"
            }
            merge -> {
                "Fusionner"
            }
            ramp_left -> {
                "Rampe à gauche"
            }
            ramp_right -> {
                "Rampe à droite"
            }
            // Pass and enter roundabout constants share one phrase per side, as in en.
            roundabout_pass_left -> {
                "Rond-point à gauche"
            }
            roundabout_pass_right -> {
                "Rond-point à droite"
            }
            roundabout_enter_left, round_about_left -> {
                "Rond-point à gauche"
            }
            roundabout_enter_right, round_about_right -> {
                "Rond-point à droite"
            }
            // The \" escape places a double-quote character in the returned text. Both highway
            // phrases use the same escape, so a change to one should be matched in the other to
            // keep them consistent.
            enter_highway_left -> {
                "Entrer sur l\"autoroute à gauche"
            }
            enter_highway_right -> {
                "Entrer sur l\"autoroute à droite"
            }
            straight -> {
                "Tout droit"
            }
            turn_left -> {
                "Tourner à gauche"
            }
            turn_right -> {
                "Tourner à droite"
            }
            turn_sharp_left -> {
                "Virage serré à gauche"
            }
            turn_sharp_right -> {
                "Virage serré à droite"
            }
            uturn_left -> {
                "Demi-tour à gauche"
            }
            uturn_right -> {
                "Demi-tour à droite"
            }
            turn_slight_left -> {
                "Légère courbe à gauche"
            }
            turn_slight_right -> {
                "Légère courbe à droite"
            }
            // arrive is the last explicit branch, and unknow and empty fall to the empty string.
            arrive -> {
                "arriver à destination"
            }
            else -> {
                ""
            }
        }
    }


    /**
     * de also gives exit_left, fork_left and turn_left one shared phrase, and does the same for
     * the three right-hand constants. Apart from that overlap it lists the same constants as en.
     */
    fun de(): String {
        return when(this) {
            depart -> {
                "Abfahrt"
            }
            continue_straight, name_change -> {
                "Weiter geradeaus"
            }
            ferry -> {
                "Fähre"
            }
            exit_left -> {
                "Links abbiegen"
            }
            exit_right -> {
                "Rechts abbiegen"
            }
            fork_middle -> {
                "An der Gabelung geradeaus fahren"
            }
            merge_left -> {
                "Linker Fahrstreifen"
            }
            merge_right -> {
                "Rechter Fahrstreifen"
            }
            keep_left -> {
                "Links halten"
            }
            keep_right -> {
                "Rechts halten"
            }
            // The 24 German exit phrases differ only in the ordinal, from ersten to zwölften, and
            // in the links or rechts side word.
            roundabout_left_exit_1 -> {
                "An der Kreuzung an der ersten Ausfahrt links abbiegen"
            }
            roundabout_left_exit_2 -> {
                "An der Kreuzung an der zweiten Ausfahrt links abbiegen"
            }
            roundabout_left_exit_3 -> {
                "An der Kreuzung an der dritten Ausfahrt links abbiegen"
            }
            roundabout_left_exit_4 -> {
                "An der Kreuzung an der vierten Ausfahrt links abbiegen"
            }
            roundabout_left_exit_5 -> {
                "An der Kreuzung an der fünften Ausfahrt links abbiegen"
            }
            roundabout_left_exit_6 -> {
                "An der Kreuzung an der sechsten Ausfahrt links abbiegen"
            }
            roundabout_left_exit_7 -> {
                "An der Kreuzung an der siebten Ausfahrt links abbiegen"
            }
            roundabout_left_exit_8 -> {
                "An der Kreuzung an der achten Ausfahrt links abbiegen"
            }
            roundabout_left_exit_9 -> {
                "An der Kreuzung an der neunten Ausfahrt links abbiegen"
            }
            roundabout_left_exit_10 -> {
                "An der Kreuzung an der zehnten Ausfahrt links abbiegen"
            }
            roundabout_left_exit_11 -> {
                "An der Kreuzung an der elften Ausfahrt links abbiegen"
            }
            roundabout_left_exit_12 -> {
                "An der Kreuzung an der zwölften Ausfahrt links abbiegen"
            }
            roundabout_right_exit_1 -> {
                "An der Kreuzung an der ersten Ausfahrt rechts abbiegen"
            }
            roundabout_right_exit_2 -> {
                "An der Kreuzung an der zweiten Ausfahrt rechts abbiegen"
            }
            roundabout_right_exit_3 -> {
                "An der Kreuzung an der dritten Ausfahrt rechts abbiegen"
            }
            roundabout_right_exit_4 -> {
                "An der Kreuzung an der vierten Ausfahrt rechts abbiegen"
            }
            roundabout_right_exit_5 -> {
                "An der Kreuzung an der fünften Ausfahrt rechts abbiegen"
            }
            roundabout_right_exit_6 -> {
                "An der Kreuzung an der sechsten Ausfahrt rechts abbiegen"
            }
            roundabout_right_exit_7 -> {
                "An der Kreuzung an der siebten Ausfahrt rechts abbiegen"
            }
            roundabout_right_exit_8 -> {
                "An der Kreuzung an der achten Ausfahrt rechts abbiegen"
            }
            roundabout_right_exit_9 -> {
                "An der Kreuzung an der neunten Ausfahrt rechts abbiegen"
            }
            roundabout_right_exit_10 -> {
                "An der Kreuzung an der zehnten Ausfahrt rechts abbiegen"
            }
            roundabout_right_exit_11 -> {
                "An der Kreuzung an der elften Ausfahrt rechts abbiegen"
            }
            roundabout_right_exit_12 -> {
                "An der Kreuzung an der zwölften Ausfahrt rechts abbiegen"
            }
            fork_left -> {
                "Links abbiegen"
            }
            fork_right -> {
                "Rechts abbiegen"
            }
            merge -> {
                "Einfädeln"
            }
            ramp_left -> {
                "Links auf die Rampe auffahren"
            }
            ramp_right -> {
                "Rechts auf die Rampe auffahren"
            }
            // Pass and enter variants share text per side, and round_about_left joins
            // roundabout_enter_left below.
            roundabout_pass_left -> {
                "Links im Kreisverkehr"
            }
            roundabout_pass_right -> {
                "Rechts im Kreisverkehr"
            }
            roundabout_enter_left, round_about_left -> {
                "Links im Kreisverkehr"
            }
            roundabout_enter_right, round_about_right -> {
                "Rechts im Kreisverkehr"
            }
            enter_highway_left -> {
                "Links auf die Autobahn auffahren"
            }
            enter_highway_right -> {
                "Rechts auf die Autobahn auffahren"
            }
            straight -> {
                "Geradeaus fahren"
            }
            turn_left -> {
                "Links abbiegen"
            }
            turn_right -> {
                "Rechts abbiegen"
            }
            turn_sharp_left -> {
                "Scharf links abbiegen"
            }
            turn_sharp_right -> {
                "Scharf rechts abbiegen"
            }
            uturn_left -> {
                "Links wenden"
            }
            uturn_right -> {
                "Rechts wenden"
            }
            turn_slight_left -> {
                "Leicht links abbiegen"
            }
            turn_slight_right -> {
                "Leicht rechts abbiegen"
            }
            // arrive is the final explicit branch, so unknow and empty get the empty string.
            arrive -> {
                "ankommen am Ziel"
            }
            else -> {
                ""
            }
        }
    }

    /**
     * pl shares one phrase across exit_left, fork_left and turn_left, and one across the
     * right-hand trio. Its branch set otherwise matches en, so only unknow and empty reach the
     * empty-string else.
     */
    fun pl(): String {
        return when(this) {
            depart -> {
                "Wyjazd"
            }
            continue_straight, name_change -> {
                "Jedź prosto"
            }
            ferry -> {
                "Prom"
            }
            exit_left -> {
                "Skręć w lewo"
            }
            exit_right -> {
                "Skręć w prawo"
            }
            fork_middle -> {
                "Jedź prosto na rozwidleniu"
            }
            merge_left -> {
                "Wjedź na lewy pas"
            }
            merge_right -> {
                "Wjedź na prawy pas"
            }
            keep_left -> {
                "Trzymaj się lewej strony"
            }
            keep_right -> {
                "Trzymaj się prawej strony"
            }
            // Polish exit phrases change only the ordinal, from pierwszym to dwunastym, and the
            // side word. Each still needs its own branch.
            roundabout_left_exit_1 -> {
                "Wyjedź z ronda w lewo na pierwszym wyjeździe"
            }
            roundabout_left_exit_2 -> {
                "Wyjedź z ronda w lewo na drugim wyjeździe"
            }
            roundabout_left_exit_3 -> {
                "Wyjedź z ronda w lewo na trzecim wyjeździe"
            }
            roundabout_left_exit_4 -> {
                "Wyjedź z ronda w lewo na czwartym wyjeździe"
            }
            roundabout_left_exit_5 -> {
                "Wyjedź z ronda w lewo na piątym wyjeździe"
            }
            roundabout_left_exit_6 -> {
                "Wyjedź z ronda w lewo na szóstym wyjeździe"
            }
            roundabout_left_exit_7 -> {
                "Wyjedź z ronda w lewo na siódmym wyjeździe"
            }
            roundabout_left_exit_8 -> {
                "Wyjedź z ronda w lewo na ósmym wyjeździe"
            }
            roundabout_left_exit_9 -> {
                "Wyjedź z ronda w lewo na dziewiątym wyjeździe"
            }
            roundabout_left_exit_10 -> {
                "Wyjedź z ronda w lewo na dziesiątym wyjeździe"
            }
            roundabout_left_exit_11 -> {
                "Wyjedź z ronda w lewo na jedenastym wyjeździe"
            }
            roundabout_left_exit_12 -> {
                "Wyjedź z ronda w lewo na dwunastym wyjeździe"
            }
            roundabout_right_exit_1 -> {
                "Wyjedź z ronda w prawo na pierwszym wyjeździe"
            }
            roundabout_right_exit_2 -> {
                "Wyjedź z ronda w prawo na drugim wyjeździe"
            }
            roundabout_right_exit_3 -> {
                "Wyjedź z ronda w prawo na trzecim wyjeździe"
            }
            roundabout_right_exit_4 -> {
                "Wyjedź z ronda w prawo na czwartym wyjeździe"
            }
            roundabout_right_exit_5 -> {
                "Wyjedź z ronda w prawo na piątym wyjeździe"
            }
            roundabout_right_exit_6 -> {
                "Wyjedź z ronda w prawo na szóstym wyjeździe"
            }
            roundabout_right_exit_7 -> {
                "Wyjedź z ronda w prawo na siódmym wyjeździe"
            }
            roundabout_right_exit_8 -> {
                "Wyjedź z ronda w prawo na ósmym wyjeździe"
            }
            roundabout_right_exit_9 -> {
                "Wyjedź z ronda w prawo na dziewiątym wyjeździe"
            }
            roundabout_right_exit_10 -> {
                "Wyjedź z ronda w prawo na dziesiątym wyjeździe"
            }
            roundabout_right_exit_11 -> {
                "Wyjedź z ronda w prawo na jedenastym wyjeździe"
            }
            roundabout_right_exit_12 -> {
                "Wyjedź z ronda w prawo na dwunastym wyjeździe"
            }
            fork_left -> {
                "Skręć w lewo"
            }
            fork_right -> {
                "Skręć w prawo"
            }
            merge -> {
                "Łącz"
            }
            ramp_left -> {
                "Skręć w lewo na rampę"
            }
            ramp_right -> {
                "Skręć w prawo na rampę"
            }
            // Pass and enter roundabout constants return the same Polish text per side.
            roundabout_pass_left -> {
                "Skrzyżowanie rondo w lewo"
            }
            roundabout_pass_right -> {
                "Skrzyżowanie rondo w prawo"
            }
            roundabout_enter_left, round_about_left -> {
                "Skrzyżowanie rondo w lewo"
            }
            roundabout_enter_right, round_about_right -> {
                "Skrzyżowanie rondo w prawo"
            }
            enter_highway_left -> {
                "Wjedź na auto drogę w lewo"
            }
            enter_highway_right -> {
                "Wjedź na auto drogę w prawo"
            }
            straight -> {
                "Prosto"
            }
            turn_left -> {
                "Skręć w lewo"
            }
            turn_right -> {
                "Skręć w prawo"
            }
            turn_sharp_left -> {
                "Ostry skręt w lewo"
            }
            turn_sharp_right -> {
                "Ostry skręt w prawo"
            }
            uturn_left -> {
                "W lewo zawrócić"
            }
            uturn_right -> {
                "W prawo zawrócić"
            }
            turn_slight_left -> {
                "Lekko w lewo"
            }
            turn_slight_right -> {
                "Lekko w prawo"
            }
            // arrive is the last explicit branch before the empty-string else.
            arrive -> {
                "dotrzeć do celu"
            }
            else -> {
                ""
            }
        }
    }

    /**
     * imagePath returns a relative file path string, not a resource ID, so it works independently
     * of imageRes and does not check that the file exists. The else branch catches
     * continue_straight, name_change, unknow and empty. Together with depart, straight and
     * fork_middle, seven constants therefore map to the straight image.
     */
    fun imagePath(): String {
        return when (this) {
            // exit_left maps to the keep_left file name, while keep_left itself maps to the
            // separate _new_ file below. The same holds on the right.
            exit_left -> {
                "res/images/img_nav_keep_left_wh.png"
            }
            exit_right -> {
                "res/images/img_nav_keep_right_wh.png"
            }
            // depart and straight share an explicit branch for the straight image, which
            // fork_middle and the else branch return as well.
            depart, straight -> {
                "res/images/img_nav_straight_wh.png"
            }
            ferry -> {
                "res/images/img_nav_ferry_wh.png"
            }
            fork_middle -> {
                "res/images/img_nav_straight_wh.png"
            }
            // merge_left and merge_right share this file, and merge below returns the same path,
            // so all three merge kinds produce one image.
            merge_left, merge_right -> {
                "res/images/img_nav_merge_wh.png"
            }
            keep_left -> {
                "res/images/img_nav_keep_left_new_wh.png"
            }
            keep_right -> {
                "res/images/img_nav_keep_right_new_wh.png"
            }
            // Exit file names zero-pad the number to two digits. Exit 1 maps to _01_ and exit 12
            // to _12_, so any path built from an exit count needs the same padding, for example
            // String.format("%02d", n).
            roundabout_left_exit_1 -> {
                "res/images/img_nav_roundabout_left_01_wh.png"
            }
            roundabout_left_exit_2 -> {
                "res/images/img_nav_roundabout_left_02_wh.png"
            }
            roundabout_left_exit_3 -> {
                "res/images/img_nav_roundabout_left_03_wh.png"
            }
            roundabout_left_exit_4 -> {
                "res/images/img_nav_roundabout_left_04_wh.png"
            }
            roundabout_left_exit_5 -> {
                "res/images/img_nav_roundabout_left_05_wh.png"
            }
            roundabout_left_exit_6 -> {
                "res/images/img_nav_roundabout_left_06_wh.png"
            }
            roundabout_left_exit_7 -> {
                "res/images/img_nav_roundabout_left_07_wh.png"
            }
            roundabout_left_exit_8 -> {
                "res/images/img_nav_roundabout_left_08_wh.png"
            }
            roundabout_left_exit_9 -> {
                "res/images/img_nav_roundabout_left_09_wh.png"
            }
            roundabout_left_exit_10 -> {
                "res/images/img_nav_roundabout_left_10_wh.png"
            }
            roundabout_left_exit_11 -> {
                "res/images/img_nav_roundabout_left_11_wh.png"
            }
            roundabout_left_exit_12 -> {
                "res/images/img_nav_roundabout_left_12_wh.png"
            }
            // The right-hand exit paths repeat the left pattern with right in the name and the
            // same two-digit numbering.
            roundabout_right_exit_1 -> {
                "res/images/img_nav_roundabout_right_01_wh.png"
            }
            roundabout_right_exit_2 -> {
                "res/images/img_nav_roundabout_right_02_wh.png"
            }
            roundabout_right_exit_3 -> {
                "res/images/img_nav_roundabout_right_03_wh.png"
            }
            roundabout_right_exit_4 -> {
                "res/images/img_nav_roundabout_right_04_wh.png"
            }
            roundabout_right_exit_5 -> {
                "res/images/img_nav_roundabout_right_05_wh.png"
            }
            roundabout_right_exit_6 -> {
                "res/images/img_nav_roundabout_right_06_wh.png"
            }
            roundabout_right_exit_7 -> {
                "res/images/img_nav_roundabout_right_07_wh.png"
            }
            roundabout_right_exit_8 -> {
                "res/images/img_nav_roundabout_right_08_wh.png"
            }
            roundabout_right_exit_9 -> {
                "res/images/img_nav_roundabout_right_09_wh.png"
            }
            roundabout_right_exit_10 -> {
                "res/images/img_nav_roundabout_right_10_wh.png"
            }
            roundabout_right_exit_11 -> {
                "res/images/img_nav_roundabout_right_11_wh.png"
            }
            roundabout_right_exit_12 -> {
                "res/images/img_nav_roundabout_right_12_wh.png"
            }
            fork_left -> {
                "res/images/img_nav_fork_left_wh.png"
            }
            fork_right -> {
                "res/images/img_nav_fork_right_wh.png"
            }
            merge -> {
                "res/images/img_nav_merge_wh.png"
            }
            ramp_left -> {
                "res/images/img_nav_ramp_left_wh.png"
            }
            ramp_right -> {
                "res/images/img_nav_ramp_right_wh.png"
            }
            // Three left roundabout constants share one file here, and the next branch does the
            // same on the right. Only the numbered exit constants get distinct roundabout images.
            roundabout_pass_left, roundabout_enter_left, round_about_left -> {
                "res/images/img_nav_roundabout_left_wh.png"
            }
            roundabout_pass_right, roundabout_enter_right, round_about_right -> {
                "res/images/img_nav_roundabout_right_wh.png"
            }
            // The highway paths use leftin and rightin in their file names instead of echoing the
            // constant names.
            enter_highway_left -> {
                "res/images/img_nav_leftin_wh.png"
            }
            enter_highway_right -> {
                "res/images/img_nav_rightin_wh.png"
            }
            turn_left -> {
                "res/images/img_nav_turn_left_wh.png"
            }
            turn_right -> {
                "res/images/img_nav_turn_right_wh.png"
            }
            turn_sharp_left -> {
                "res/images/img_nav_turn_sharp_left_wh.png"
            }
            turn_sharp_right -> {
                "res/images/img_nav_turn_sharp_right_wh.png"
            }
            uturn_left -> {
                "res/images/img_nav_uturn_left_wh.png"
            }
            uturn_right -> {
                "res/images/img_nav_uturn_right_wh.png"
            }
            turn_slight_left -> {
                "res/images/img_nav_turn_slight_left_wh.png"
            }
            turn_slight_right -> {
                "res/images/img_nav_turn_slight_right_wh.png"
            }
            // arrive is the only constant mapped to the finish image. Every unlisted constant
            // falls to the straight image in the else branch.
            arrive -> {
                "res/images/img_nav_finish_wh.png"
            }
            else -> {
                "res/images/img_nav_straight_wh.png"
            }
        }
    }
}
