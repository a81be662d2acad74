package com.telralix.nexus.repository.content.npm.internal.store;

import javax.inject.Named;

import org.sonatype.nexus.repository.content.store.AssetBlobStore;
import org.sonatype.nexus.repository.content.store.BespokeFormatStoreModule;
import org.sonatype.nexus.repository.content.store.ContentRepositoryStore;

/**
 * Binds the NPM stores.
 */
@Named("npm")
public class NpmStoreModule
    extends BespokeFormatStoreModule<
        ContentRepositoryStore<NpmContentRepositoryDAO>,
        NpmComponentStore,
        NpmAssetStore,
        AssetBlobStore<NpmAssetBlobDAO>>
{
}
