package app.home;

import java.util.ArrayList;

import projects.ProjectsObserver;

/**
 * Delivers a finished projects download to the fragment; offline decides whether the list is shown
 * as offline or online projects.
 */
public final class ProjectsDownloadedTask implements Runnable {
    public final ArrayList downloadedProjects;
    public final boolean offline;
    public final ProjectsFragment owner;

    @Override
    public final void run() {
        ProjectsFragment projectsFragment = owner;
        boolean z = offline;
        ArrayList arrayList = downloadedProjects;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(projectsFragment, "this$0");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(arrayList, "$downloadedProjects");
        // When the fragment is not ready the result is dropped: no list update and no observer is
        // notified.
        if (projectsFragment.isReady) {
            if (z) {
                projectsFragment.showOfflineProjects(arrayList);
            } else {
                projectsFragment.showOnlineProjects(arrayList);
            }
            projectsFragment.refreshList();
            // Observers hear of it after refreshList, with the same offline flag.
            for (ProjectsObserver observer : projectsFragment.observers.listeners) {
                observer.onProjectsDownloaded(z);
            }
        }
    }

    public ProjectsDownloadedTask(ProjectsFragment projectsFragment, boolean z, ArrayList arrayList) {
        this.owner = projectsFragment;
        this.offline = z;
        this.downloadedProjects = arrayList;
    }
}
