// Stand-in for PromptLibrary (me.leefeng.promptlibrary): told when a sheet button is tapped.
package me.leefeng.promptlibrary;

public interface PromptButtonListener {
    void onClick(PromptButton button);
}
