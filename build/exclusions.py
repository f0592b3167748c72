#!/usr/bin/env python3
"""Recomputes build/excluded.txt from nothing: the files of src/main/java (and stubs/) that do not
compile, directly or through a file that is itself left out. Run from the project after one
`mvn -o compile` (it needs target/aar-classes, target/kotlinc.cp and the generated R).

Each round runs kotlinc over the Kotlin files still in (with every Java file still in as its source
path), then, when Kotlin is clean, javac over the Java files still in; every file with an error
leaves, until a round removes nothing.
"""
import glob, os, re, subprocess, tempfile

root = subprocess.run(['git', 'rev-parse', '--show-toplevel'], capture_output=True, text=True).stdout.strip()
os.chdir(root)
tmp = tempfile.mkdtemp(prefix='exclusions-')
subprocess.run(['mvn', '-q', '-o', 'dependency:build-classpath', '-Dmdep.outputFile=' + tmp + '/cp.txt'], check=True)
CP = 'target/aar-classes:' + open(tmp + '/cp.txt').read().strip()
KCP = open('target/kotlinc.cp').read().strip()
PLUGINS = ['-Xplugin=' + p for p in glob.glob('target/kotlin-plugins/*.jar')]
sources = sorted(subprocess.run("find src/main/java stubs -type f \\( -name '*.java' -o -name '*.kt' \\) 2>/dev/null",
                                shell=True, capture_output=True, text=True).stdout.split())
r_sources = sorted(glob.glob('target/generated-sources/r/**/*.java', recursive=True))
ERROR = re.compile(r'^((?:src/main/java|stubs)/\S+?\.(?:java|kt)):\d+(?::\d+)?: error:')
OUT = tmp + '/out'


def failing(command, args):
    """Files that the compiler reports errors in; a failure without a file error stops the run."""
    open(tmp + '/args', 'w').write('\n'.join(args))
    subprocess.run(['rm', '-rf', OUT])
    os.makedirs(OUT)
    run = subprocess.run(command + ['@' + tmp + '/args'], capture_output=True, text=True)
    found = {m.group(1) for m in map(ERROR.match, (run.stdout + run.stderr).splitlines()) if m}
    if run.returncode and not found:
        raise SystemExit(run.stdout[-3000:] + run.stderr[-3000:])
    return found


excluded = set()
while True:
    kept = [f for f in sources if f not in excluded]
    kotlin = [f for f in kept if f.endswith('.kt')]
    java = [f for f in kept if f.endswith('.java')]
    new = set()
    if kotlin:
        new = failing(['java', '-Xmx6g', '-cp', KCP, 'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler'],
                      ['-d', OUT, '-cp', CP, '-jvm-target', '17', '-no-stdlib', '-no-reflect', '-nowarn',
                       '-module-name', 'cook', '-Xnullability-annotations=@android.annotation:warn'] + PLUGINS + kotlin + java + r_sources)
    if not new:
        new = failing(['javac', '-J-Xmx6g'],
                      ['-d', OUT, '-cp', OUT + ':' + CP, '-sourcepath', 'target/generated-sources/r',
                       '-encoding', 'UTF-8', '--release', '17', '-proc:none', '-nowarn', '-Xmaxerrs', '1000000']
                      + java + r_sources)
    print('kotlin %d, java %d, leaving now %d' % (len(kotlin), len(java), len(new)), flush=True)
    if not new:
        break
    excluded |= new

with open('build/excluded.txt', 'w') as out:
    out.write('# Files of src/main/java that do not compile yet, one path a line; build/compile.sh leaves them out.\n'
              '# build/exclusions.py recomputes this list from nothing; README says why a file stays out.\n')
    out.writelines(path + '\n' for path in sorted(excluded))
