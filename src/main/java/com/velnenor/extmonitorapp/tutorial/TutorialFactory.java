/*
 * Builds TutorialContent models: a list of types with their contents becomes one
 * CustomTutorialContent, and a single type becomes a CommonTutorialContent.
 */
package com.velnenor.extmonitorapp.tutorial;

import java.util.List;

class TutorialFactory {

    public TutorialFactory() {
    }

    public TutorialContentView.TutorialContent create(List<TutorialType> types,
                                  List<TutorialContentView.TutorialContent> contents) {
        return new PagingTutorialContentView.CustomTutorialContent(types, contents);
    }

    public TutorialContentView.TutorialContent create(TutorialType type) {
        // The switch has only a default branch; a null type throws NullPointerException.
        switch (type) {
            default:
                return new PagingTutorialContentView.CommonTutorialContent(type);
        }
    }
}
